package info.quavilor.pluggable.types.data;

/**
 * Denotes a device object.
 */
public interface ODevice extends OObject {

    /**
     * The string constant representing the {@link #getDeviceOs()} field.
     */
    public static final String DEVICE_OS = "deviceOs";

    /**
     * The string constant representing the {@link #getDeviceId()} field.
     */
    public static final String DEVICE_ID = "_deviceId";

    /**
     * The string constant representing the {@link #getDeviceToken()} field.
     */
    public static final String DEVICE_TOKEN = "_deviceToken";

    /**
     * Returns the device operating system.
     *
     * @return The device&#39;s operating system.
     */
    public default String getDeviceOs() {
        return getValue(DEVICE_OS);
    }

    /**
     * Returns the device id assigned for the registered device.
     *
     * @return The device&#39;s id.
     */
    public default String getDeviceId() {
        return getValue(DEVICE_ID);
    }

    /**
     * Returns the device token the for push notification, i.e., the message
     * receiving token.
     *
     * @return The device&#39;s push token.
     */
    public default String getDeviceToken() {
        return getValue(DEVICE_TOKEN);
    }

    /**
     * Sets the device&#39;s operating system, e.g., &#39;android&#39;,
     * &#39;ios&#39;, etc.
     *
     * @param deviceOs the device&#39;s OS.
     */
    public default void setDeviceOs(String deviceOs) {
        setValue(DEVICE_OS, deviceOs);
    }

    /**
     * Sets the device&#39;s individual device id.
     *
     * @param deviceId The device ID.
     */
    public default void setDeviceId(String deviceId) {
        setValue(DEVICE_ID, deviceId);
    }

    /**
     * Sets the device&#39;s push token.
     *
     * @param deviceToken A token for sending pushs or {@code null} iff none is
     *                    known.
     */
    public default void setDeviceToken(String deviceToken) {
        setValue(DEVICE_TOKEN, deviceToken);
    }
}
