package info.quavilor.pluggable.types.data;

import java.time.LocalDateTime;
import java.util.Map;

/**
 * Denotes a user that may be (dynamically) pumped into the database.
 */
public interface OUser extends OObject {

    /**
     * Field name under which the object&#39;s salted password was stored.
     */
    public static final String PASSWORD = "_password";

    /**
     * Field name under which the object&#39;s salt was stored.
     */
    public static final String SALT = "_salt";

    /**
     * Field name under which the object&#39;s revocation timestamp was
     * stored.
     */
    public static final String REVOKED_AT = "_revokedAt";

    /**
     * Field name under which the object&#39;s verification token was stored.
     */
    public static final String VERIFICATION_NONCE = "_verificationNonce";

    /**
     * Field name under which the object&#39;s username was stored.
     */
    public static final String USERNAME = "username";

    /**
     * Field name under which the object&#39;s oauth data was stored.
     */
    public static final String OAUTH = "_oAuth";

    /**
     * Field name under which the user&#39;s activity state was store.
     */
    public static final String INACTIVE = "inactive";

    /**
     * Sets the user&#39;s salted password.
     *
     * @param password The salted password.
     */
    public default void setPassword(String password) {
        // Stored under "_password". Its hidden prefix, together with its place among USER's
        // predefined fields, makes isPredefinedAndHidden true for it.
        setValue(PASSWORD, password);
    }

    /**
     * Sets the user&#39;s salted password&#39;s salt.
     *
     * @param salt The password&#39;s salt.
     */
    public default void setSalt(String salt) {
        setValue(SALT, salt);
    }

    /**
     * Sets the last time this user's account was revoked.
     *
     * @param revokedAt The revocation timestamp.
     */
    public default void setRevokedAt(LocalDateTime revokedAt) {
        setValue(REVOKED_AT, revokedAt);
    }

    /**
     * Sets this user&#39;s username.
     *
     * @param username The unique user name.
     */
    public default void setUsername(String username) {
        // The USER class declares this field READONLY, so the flag governs later writes, not this
        // setter.
        setValue(USERNAME, username);
    }

    /**
     * Sets this users&#39;s OAuth data.
     *
     * @param tokenData The data after acquiring an OAuth token.
     */
    public default void setOAuth(Map<String, String> tokenData) {
        // The USER class declares this field as a map from string to string.
        setValue(OAUTH, tokenData);
    }

    /**
     * Sets the verification token for this user.
     *
     * @param token An user specific nonce.
     */
    public default void setVerificationNonce(String token) {
        setValue(VERIFICATION_NONCE, token);
    }

    /**
     * Sets the account state of this user.
     *
     * @param inactive {@code true} If this user shall be marked as inactive,
     *                 {@code false} otherwhise.
     */
    public default void setInactive(boolean inactive) {
        // The boolean is stored boxed. The USER class declares this field READONLY, like username.
        setValue(INACTIVE, inactive);
    }

    /**
     * Indicates whether this user is marked inactive.
     *
     * @return {@code true} If this user is marked as inactive, {@code false}
     * otherwhise.
     */
    public default boolean isInactive() {
        // A missing value reads as false, so an unset user counts as active. A non-null value must
        // be a Boolean to unbox.
        return getValue(INACTIVE) == null ? false : getValue(INACTIVE);
    }

    /**
     * Returns this user&#39;s username.
     *
     * @return The user&#39;s username.
     */
    public default String getUsername() {
        return getValue(USERNAME);
    }

    /**
     * Returns this user&#39;s account revocation timestamp.
     *
     * @return The user&#39;s account revocation timestamp or {@code null} iff
     * none is set.
     */
    public default LocalDateTime getRevokedAt() {
        // Returns null when no revocation has been recorded.
        return getValue(REVOKED_AT);
    }

    /**
     * Returns the user&#39;s salt.
     *
     * @return The user&#39;s salt.
     */
    public default String getSalt() {
        return getValue(SALT);
    }

    /**
     * Returns the user&#39;s salted password.
     *
     * @return The user&#39;s salted password.
     */
    public default String getPassword() {
        return getValue(PASSWORD);
    }

    /**
     * Returns the user&#39;s OAuth data.
     *
     * @return The user&#39;s OAuth data.
     */
    public default Map<String, String> getOAuth() {
        return getValue(OAUTH);
    }

    /**
     * Returns the user&#39;s verification token stored in this account.
     *
     * @return The user&#39;s verification token or {@code null} iff none is
     * set.
     */
    public default String getVerificationNonce() {
        return getValue(VERIFICATION_NONCE);
    }

}
