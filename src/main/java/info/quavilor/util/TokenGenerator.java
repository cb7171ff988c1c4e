/*
 * Builds and checks signed, fixed-width ASCII tokens whose last 40 characters are the lowercase
 * hex HMAC of everything before them. Instance methods sign with a key fixed at construction,
 * through one Mac per thread. The static methods sign with any Mac, including one keyed by the
 * 40-character signature of an existing user token. Tokens are produced by the generate and create
 * methods and later checked by the verify and validate methods, which test expiry before
 * recomputing and comparing the signature.
 */
package info.quavilor.util;

import com.google.common.base.Strings;

import info.quavilor.common.error.BadCredentials;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.common.typesystem.ObjectRef;
import info.quavilor.common.typesystem.SignedUserInfo;
import info.quavilor.common.typesystem.VerificationToken;
import info.quavilor.rest.error.BadRequest;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.http.HttpHeader;

public class TokenGenerator {

	public static final String TOKEN_PARAM = "BAT";
	public static byte[] HEX_CHARS = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
	private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	/**
	 * Mac objects are stateful, so each thread lazily gets its own, keyed by this instance's
	 * signingKey.
	 */
	private final ThreadLocal<Mac> macThreadLocal = new ThreadLocal<Mac>();
	private final String hmacAlogirthm;
	private final SecretKeySpec signingKey;
	private final Base64.Encoder b64URLEncoder;
	private final Base64.Encoder b64Encoder;
	private final SecureRandom secureRandom;

	public static String generateResourceToken(String resource, SignedUserInfo userInfo) {
		// Drops the 40-character signature and keeps the timestamps and refs unchanged.
		String plainToken = userInfo.getToken().substring(0, userInfo.getToken().length() - 40);
		// The user token's own signature becomes the key, so the result is bound to both the
		// resource and that user token.
		Mac mac = getResourceMac("HmacSHA1", userInfo.getToken());
		byte[] data = (resource + plainToken).getBytes(UTF8_CHARSET);
		return plainToken + new String(signToken(data, 0, data.length, mac), StandardCharsets.US_ASCII);
	}

	public static Mac getResourceMac(String hmacAlgorithm, String token) {
		Mac mac;
		try {
			mac = Mac.getInstance(hmacAlgorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		// A token shorter than 40 characters makes substring throw
		// StringIndexOutOfBoundsException.
		String signature = token.substring(token.length() - 40);
		SecretKeySpec signingKey = new SecretKeySpec(signature.getBytes(UTF8_CHARSET), hmacAlgorithm);
		try {
			mac.init(signingKey);
		} catch (InvalidKeyException e) {
			throw new RuntimeException(e);
		}
		return mac;
	}

	public TokenGenerator(String hmacAlgorithm, String key) {
		this.hmacAlogirthm = hmacAlgorithm;
		this.signingKey = new SecretKeySpec(key.getBytes(UTF8_CHARSET), hmacAlgorithm);
		try {
			this.secureRandom = SecureRandom.getInstance("SHA1PRNG");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		this.b64URLEncoder = Base64.getUrlEncoder();
		this.b64Encoder = Base64.getEncoder();
	}

	/**
	 * The Mac is created on first use in each thread and reused afterwards; init failures surface
	 * as RuntimeException.
	 */
	private Mac getHmac() {
		Mac mac = macThreadLocal.get();
		if (mac == null) {
			try {
				mac = Mac.getInstance(hmacAlogirthm);
				mac.init(signingKey);
				macThreadLocal.set(mac);
			} catch (NoSuchAlgorithmException | InvalidKeyException e) {
				throw new RuntimeException(e);
			}
		}
		return mac;
	}

	public String generateB64Hmac(String input) {
		Mac mac = getHmac();
		mac.update(input.getBytes(UTF8_CHARSET));
		// doFinal resets the Mac, so the thread-local instance is ready for the next call.
		return b64Encoder.encodeToString(mac.doFinal());
	}

	public String generateToken(ObjectId userId, ObjectId[] roleIds, Instant creation, Instant shortLifeEnd) {
		// The layout is two 8-hex-digit epoch seconds, then one 6-byte ref per user and per role,
		// then the 40-byte signature; with two roles that gives 16 + 6 + 12 + 40 = 74 bytes.
		byte[] token = new byte[(16 + 6 + roleIds.length * 6) + 40];
		ByteBuffer buffer = ByteBuffer.wrap(token);
		buffer.put(String.format("%08x", creation.getEpochSecond()).getBytes(StandardCharsets.US_ASCII));
		buffer.put(String.format("%08x", shortLifeEnd.getEpochSecond()).getBytes(StandardCharsets.US_ASCII));
		ObjectRef.of(Bucket.USER, userId).encodeTo(buffer);
		Arrays.stream(roleIds).forEach(o -> ObjectRef.of(Bucket.ROLE, o).encodeTo(buffer));
		// Signs every byte before the reserved tail and writes the hex signature into that tail.
		buffer.put(signToken(token, 0, token.length - 40));
		return new String(token, StandardCharsets.US_ASCII);
	}

	public String generateToken(SignedUserInfo userInfo) {
		return generateToken(userInfo.getUserId(), userInfo.getRoleIds(), userInfo.getCreation(), userInfo.getShortLife());
	}

	public VerificationToken createVerificationToken(ObjectRef userRef) {
		// <creation>:<userRef>:<nonce>:<signature>
		byte[] token = new byte[8 + 6 + 8 + 40];
		// Truncating to seconds makes the returned Instant equal to the epoch second encoded in
		// the token.
		Instant creation = Instant.now().truncatedTo(ChronoUnit.SECONDS);

		ByteBuffer buffer = ByteBuffer.wrap(token);
		buffer.put(String.format("%08x", creation.getEpochSecond()).getBytes(StandardCharsets.US_ASCII));
		userRef.encodeTo(buffer);
		String nonce = generateRandomNonce();
		buffer.put(nonce.getBytes(StandardCharsets.US_ASCII));
		byte[] signature = signToken(token, 0, token.length - 40);
		buffer.put(signature);
		String tokenString = new String(token, StandardCharsets.US_ASCII);
		return new VerificationToken(tokenString, creation, userRef, nonce);
	}

	private String generateRandomNonce() {
		// Six bytes are a multiple of three, so URL-safe Base64 yields exactly 8 characters with
		// no padding.
		byte[] randomBytes = new byte[6];
		secureRandom.nextBytes(randomBytes);
		return b64URLEncoder.encodeToString(randomBytes);
	}

	public static byte[] signToken(byte[] token, int offset, int length, Mac mac) {
		mac.update(token, offset, length);
		byte[] signature = mac.doFinal();
		byte[] hexSignature = new byte[signature.length * 2];
		int i = 0;
		for (byte b : signature) {
			// Emits the high nibble first; the mask undoes sign extension, so byte 0xA3 (-93)
			// gives 10 then 3, written as "a3".
			hexSignature[i++] = HEX_CHARS[(b >> 4) & 0xF];
			hexSignature[i++] = HEX_CHARS[b & 0xF];
		}
		return hexSignature;
	}

	public byte[] signToken(byte[] token, int offset, int length) {
		return signToken(token, offset, length, getHmac());
	}

	public void verifySignature(String token, Mac mac) throws BadCredentials {
		int signatureOffset = token.length() - 40;
		byte[] data = token.substring(0, signatureOffset).getBytes(StandardCharsets.US_ASCII);
		byte[] signature = token.substring(signatureOffset).getBytes(StandardCharsets.US_ASCII);
		// Recomputes the signature over everything before the last 40 characters using the given
		// Mac.
		byte[] verified = signToken(data, 0, data.length, mac);
		// MessageDigest.isEqual compares in time that does not depend on where the arrays first
		// differ.
		if (!MessageDigest.isEqual(signature, verified)) {
			throw new BadCredentials("Signature is invalid.");
		}
	}

	public void verifySignature(String token) throws BadCredentials {
		verifySignature(token, getHmac());
	}

	public void verifyShortLife(SignedUserInfo userInfo) throws BadCredentials {
		// Expiry is checked before the signature, so an expired token fails without computing the
		// HMAC.
		if (userInfo.isShortLifeExpired()) {
			throw new BadCredentials("UserInfo is expired.");
		}
		verifySignature(userInfo.getToken());
	}

	public void verifyLongLife(SignedUserInfo userInfo, Duration duration) throws BadCredentials {
		// A token is still accepted at the exact instant creation plus duration equals now.
		if (userInfo.getCreation().plus(duration).isBefore(Instant.now())) {
			throw new BadCredentials("UserInfo is expired.");
		}
		verifySignature(userInfo.getToken());
	}

	/**
	 * @return null if no authorization header has been set
	 */
	public String getTokenByHeader(HttpServletRequest request) throws BadRequest {
		// An empty header is treated like a missing one.
		String auth = Strings.emptyToNull(request.getHeader(HttpHeader.AUTHORIZATION.asString()));
		if (auth != null) {
			// The match is case-sensitive and needs one space after "BAT"; for example, "BAT abc"
			// returns "abc".
			if (!auth.startsWith(TOKEN_PARAM + " ")) {
				throw new BadRequest("Unsupported authorization method.");
			}
			auth = auth.substring(TOKEN_PARAM.length() + 1);
		}
		return auth;
	}

	public void validateVerificationToken(VerificationToken token, Duration lifetime) throws BadCredentials {
		// Uses the creation time stored in the VerificationToken object, and the signature check
		// then covers the token string.
		if (token.getCreation().plus(lifetime).isBefore(Instant.now())) {
			throw new BadCredentials("Token is expired.");
		}
		verifySignature(token.getToken());
	}
}
