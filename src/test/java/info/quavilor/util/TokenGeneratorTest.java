/*
 * Checks auth tokens signed with an HMAC under a fixed key: issuing them, parsing them and
 * verifying them. It also covers verification tokens and reading a token from the Authorization
 * header. The fixed instants and key make the output repeatable, so TOKEN pins the exact format.
 * Tokens that are altered, cut short, expired or built with reversed instants must all be
 * rejected.
 */
package info.quavilor.util;

import info.quavilor.common.error.BadCredentials;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.SignedUserInfo;
import info.quavilor.common.typesystem.VerificationToken;
import info.quavilor.rest.error.BadRequest;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import javax.servlet.http.HttpServletRequest;

import static org.junit.jupiter.api.Assertions.*;

/** Issuing and checking auth and verification tokens. */
class TokenGeneratorTest {
    /**
     * This is the exact output for user 5, role 1 and the instants used in issuesAndParsesToken.
     * It has to be produced again if the token format or the key changes.
     */
    private static final String TOKEN = "5f5e10005f5e1e10AAAAAFgAAAAB09122942cbb3435c5dac81bcb7e3e75dcf946b13";
    /**
     * A fixed algorithm and key make the signatures repeatable, which the TOKEN comparison depends
     * on.
     */
    private final TokenGenerator gen = new TokenGenerator("HmacSHA1", "secret");

    /**
     * Every token here is for user id 5 with one role, id 1. Only the two instants vary.
     */
    private String token(Instant creation, Instant shortLife) {
        return gen.generateToken(new ObjectId(5), new ObjectId[]{new ObjectId(1)}, creation, shortLife);
    }

    @Test
    void issuesAndParsesToken() throws Exception {
        assertEquals(TOKEN, token(Instant.ofEpochSecond(1600000000), Instant.ofEpochSecond(1600003600)));
        SignedUserInfo info = SignedUserInfo.parse(TOKEN);
        assertEquals(new ObjectId(5), info.getUserId());
        assertArrayEquals(new ObjectId[]{new ObjectId(1)}, info.getRoleIds());
        assertTrue(info.isAdmin());
        assertEquals(Instant.parse("2020-09-13T12:26:40Z"), info.getCreation());
        // Generating from the parsed info gives back the same string, so parsing loses nothing
        // that the signature covers.
        assertEquals(TOKEN, gen.generateToken(info));
        // Returning without an exception means the signature is valid.
        gen.verifySignature(TOKEN);
        assertEquals("aUq9EIQtFh3bxU34oNV89k0NvMk=", gen.generateB64Hmac("abc"));
    }

    @Test
    void rejectsTamperedExpiredAndMalformedTokens() {
        // Changing only the first character is enough to make the signature check fail.
        String tampered = "6" + TOKEN.substring(1);
        assertEquals("Signature is invalid.",
                assertThrows(BadCredentials.class, () -> gen.verifySignature(tampered)).getMessage());
        SignedUserInfo old = SignedUserInfo.parse(TOKEN);
        // TOKEN's instants are long past, so both the short-life and the 30-day long-life checks
        // fail.
        assertEquals("UserInfo is expired.",
                assertThrows(BadCredentials.class, () -> gen.verifyShortLife(old)).getMessage());
        assertThrows(BadCredentials.class, () -> gen.verifyLongLife(old, Duration.ofDays(30)));
        // A token cut to its first 61 characters is rejected as "Invalid token".
        assertEquals("Invalid token", assertThrows(IllegalArgumentException.class,
                () -> SignedUserInfo.parse(TOKEN.substring(0, 61))).getMessage());
        // Six characters after the first sixteen are swapped out. Parsing must reject the result
        // instead of reading it as a different id.
        String roleAsUser = TOKEN.substring(0, 16) + "gAAAAB" + TOKEN.substring(22);
        assertEquals("Invalid token", assertThrows(IllegalArgumentException.class,
                () -> SignedUserInfo.parse(roleAsUser)).getMessage());
        // Swapping the arguments puts the short-life instant before the creation instant, and
        // parsing rejects that.
        String backwards = token(Instant.ofEpochSecond(1600003600), Instant.ofEpochSecond(1600000000));
        assertThrows(IllegalArgumentException.class, () -> SignedUserInfo.parse(backwards));
    }

    @Test
    void acceptsFreshToken() throws Exception {
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        SignedUserInfo info = SignedUserInfo.parse(token(now, now.plusSeconds(3600)));
        // A token created now that expires in an hour passes both checks.
        gen.verifyShortLife(info);
        gen.verifyLongLife(info, Duration.ofDays(30));
    }

    @Test
    void verificationTokenRoundTrips() throws Exception {
        VerificationToken vt = gen.createVerificationToken(ObjectRef.of(Bucket.USER, new ObjectId(5)));
        // A verification token string is 62 characters long, and parsing it gives an equal object.
        assertEquals(62, vt.getToken().length());
        assertEquals(vt, VerificationToken.parse(vt.getToken()));
        gen.validateVerificationToken(vt, Duration.ofHours(1));
        // A negative maximum age makes even a token created just now count as too old.
        assertThrows(BadCredentials.class, () -> gen.validateVerificationToken(vt, Duration.ofSeconds(-5)));
    }

    @Test
    void readsTokenFromAuthorizationHeader() throws Exception {
        // The "BAT " prefix is removed. A missing header gives null, and any other scheme gives
        // BadRequest.
        assertEquals(TOKEN, gen.getTokenByHeader(request("BAT " + TOKEN)));
        assertNull(gen.getTokenByHeader(request(null)));
        assertThrows(BadRequest.class, () -> gen.getTokenByHeader(request("Basic abc")));
    }

    private static HttpServletRequest request(String auth) {
        // A dynamic proxy answers only getHeader("Authorization"). Every other call returns null,
        // so a call to a method that returns a primitive would throw.
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class},
                (p, m, a) -> m.getName().equals("getHeader") && "Authorization".equals(a[0]) ? auth : null);
    }
}
