/*
 * Parses a fixed-layout token string into a user id, roles, and creation and short-life
 * timestamps, and keeps the raw token, a global flag and a token type alongside them. The shorter
 * parse overloads pass through to the full one, defaulting global to false and type to USER. The
 * constructor rejects a short-life end that comes before creation. The accessors expose the parsed
 * values, and one of them compares the short life with the current clock.
 */
package info.quavilor.common.typesystem;

import java.time.Instant;

public class SignedUserInfo extends UserInfo {
    public static final int SIGNATURE_LENGTH = 40;
    public static final int TIME_LENGTH = 8;
    /**
     * Sum of the fixed parts: two 8-character times, a 6-character user reference and the
     * 40-character signature, so 8+8+6+40 = 62.
     */
    public static final int MIN_TOKEN_LENGTH = 62;

    public enum TokenType {
        RESOURCE, USER
    }

    public static SignedUserInfo parse(String b64SignedToken) {
        return parse(b64SignedToken, false);
    }

    public static SignedUserInfo parse(String b64SignedToken, boolean global) {
        return parse(b64SignedToken, global, TokenType.USER);
    }

    public static SignedUserInfo parse(String token, boolean global, TokenType type) {
        if (token.length() < MIN_TOKEN_LENGTH) {
            throw new IllegalArgumentException("Invalid token");
        }
        int offset = 0;
        offset += TIME_LENGTH;
        // Each time field is 8 hex digits of epoch seconds; for example "0000003c" gives 60, one
        // minute past the epoch. Values above 7fffffff do not fit an int, and parseInt throws.
        int creation = Integer.parseInt(token.substring(0, offset), 16);

        int shortLifeStart = offset;
        offset += TIME_LENGTH;
        int shortLifeEnd = Integer.parseInt(token.substring(shortLifeStart, offset), 16);

        // encoded user reference
        int userStart = offset;
        offset += 6;
        ObjectRef userRef = ObjectRef.decodeRef(token.substring(userStart, offset));
        // The user reference must be in the USER bucket; any layout error is rejected with the
        // same generic message.
        if (!userRef.getBucket().equals(Bucket.USER)) {
            throw new IllegalArgumentException("Invalid token");
        }
        // Everything between the user reference and the trailing 40-character signature is decoded
        // as role references.
        ObjectRef[] refs = ObjectRef.decodeRefs(token.substring(offset, token.length() - SIGNATURE_LENGTH));

        ObjectId[] roles = new ObjectId[refs.length];
        for (int index = 0; index < refs.length; index++) {
            ObjectRef ref = refs[index];
            if (!ref.getBucket().equals(Bucket.ROLE)) {
                throw new IllegalArgumentException("Invalid token");
            }
            roles[index] = ref.getId();
        }

        return new SignedUserInfo(
                token,
                Instant.ofEpochSecond(creation),
                Instant.ofEpochSecond(shortLifeEnd),
                userRef.getId(),
                roles,
                global,
                type
        );
    }

    private final String token;
    private final Instant creation;
    private final Instant shortLife;
    private final TokenType type;
    private boolean global;

    public SignedUserInfo(String token, Instant creation, Instant shortLife, ObjectId userId, ObjectId[] roles, boolean global, TokenType type) {
        super(userId, roles);
        this.token = token;
        this.creation = creation;
        this.shortLife = shortLife;
        this.global = global;
        this.type = type;
        // Null timestamps skip the ordering check, and equal instants pass.
        if (this.shortLife != null && this.creation != null && shortLife.isBefore(creation)) {
            throw new IllegalArgumentException("Shortlife ends before creation date.");
        }
    }

    @Override
    public boolean isSigned() {
        return true;
    }

    @Override
    public SignedUserInfo asSigned() {
        return this;
    }

    public String getToken() {
        return token;
    }

    public Instant getCreation() {
        return creation;
    }

    public Instant getShortLife() {
        return shortLife;
    }

    public boolean isShortLifeExpired() {
        return Instant.now().isAfter(getShortLife());
    }

    public boolean isGlobal() {
        return global;
    }

    public TokenType getType() {
        return type;
    }

    public boolean isResource() {
        return getType().equals(TokenType.RESOURCE);
    }
}
