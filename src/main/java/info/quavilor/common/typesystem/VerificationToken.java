/*
 * Splits a fixed-length verification token string into its creation time, user reference and
 * nonce, and keeps these parts alongside the full token. parse checks the total length, reads each
 * field at a fixed offset, and rejects tokens whose reference is not in the USER bucket. The
 * trailing 40 characters are kept only as part of the whole token. Equality and hashing cover all
 * four fields.
 */
package info.quavilor.common.typesystem;

import java.time.Instant;

/**
 * A token to verify a user mail address.
 * The token is encoded as
 * <ul>
 * <li>
 * 8 characters: the creation time in epoch seconds, encoded as 8 base 16 digits
 * </li>
 * <li>
 * 6 characters: the encoded user reference
 * </li>
 * <li>
 * 8 characters: the nonce
 * </li>
 * <li>
 * 40 further characters
 * </li>
 * </ul>
 */
public class VerificationToken {

    public static final int VERIFICATION_TOKEN_NONCE_SIZE = 48;
    /**
     * 48 / 6 = 8 characters, which matches the 8-character nonce in the layout above. The total
     * length is therefore 8 + 6 + 8 + 40 = 62.
     */
    public static final int VERIFICATION_TOKEN_NONCE_LENGTH = VERIFICATION_TOKEN_NONCE_SIZE / 6;
    public static final int VERIFICATION_TOKEN_LENGTH = 8 + 6 + VERIFICATION_TOKEN_NONCE_LENGTH + 40;

    private final String token;
    private final Instant creation;
    private final ObjectRef userRef;
    private final String nonce;

    public static VerificationToken parse(String token) {
        if (token.length() != VERIFICATION_TOKEN_LENGTH) {
            throw new IllegalArgumentException("Invalid token");
        }
        int offset = 0;
        offset += 8;
        // The first 8 characters are parsed as a hexadecimal int. Values above 7FFFFFFF exceed the
        // int range and make parseInt throw NumberFormatException, as does any non-hex character.
        int creation = Integer.parseInt(token.substring(0, offset), 16);
        int i = offset;
        offset += 6;
        ObjectRef userRef = ObjectRef.decodeRef(token.substring(i,
                offset));
        if (!userRef.getBucket().equals(Bucket.USER)) {
            throw new IllegalArgumentException("Invalid token");
        }
        // With offset now at 14, the nonce is characters 14 to 22 of a 62-character token, leaving
        // the last 40 unparsed.
        String nonce = token.substring(offset, token.length() - 40);
        return new VerificationToken(token, Instant.ofEpochSecond(creation), userRef, nonce);
    }

    public VerificationToken(String token, Instant creation, ObjectRef userRef, String nonce) {
        this.token = token;
        this.creation = creation;
        this.userRef = userRef;
        this.nonce = nonce;
    }

    public String getToken() {
        return token;
    }

    public Instant getCreation() {
        return creation;
    }

    public ObjectRef getUserRef() {
        return userRef;
    }

    public String getNonce() {
        return nonce;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        VerificationToken that = (VerificationToken) o;

        if (!getToken().equals(that.getToken())) {
            return false;
        }
        if (!getCreation().equals(that.getCreation())) {
            return false;
        }
        if (!getUserRef().equals(that.getUserRef())) {
            return false;
        }
        return getNonce().equals(that.getNonce());
    }

    @Override
    public int hashCode() {
        int result = getToken().hashCode();
        result = 31 * result + getCreation().hashCode();
        result = 31 * result + getUserRef().hashCode();
        result = 31 * result + getNonce().hashCode();
        return result;
    }
}
