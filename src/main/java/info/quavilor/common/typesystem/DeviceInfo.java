/*
 * Holds a device token and platform type, plus an optional ODevice, and converts the pair to and
 * from a single "token:TYPE" string for a cookie, or to a JSON object. getAsCookieValue and parse
 * reverse each other because parse splits at the last separator, so a token that itself contains
 * colons still round-trips.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonObject;

import info.quavilor.pluggable.types.data.ODevice;

import org.eclipse.jetty.util.StringUtil;

public class DeviceInfo {

    public static String COOKIE_NAME = "deviceInfo";
    public static String COOKIE_SEPARATOR = ":";
    public static int COOKIE_MAX_AGE = 63113852;

    public enum DeviceType {IOS, Android}

    private final String token;
    private final DeviceType deviceType;

    private final ODevice device;

    public ODevice getDevice() {
        return device;
    }

    public String getToken() {
        return token;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public DeviceInfo(String token, DeviceType deviceType) {
        this(token, deviceType, null);
    }

    public DeviceInfo(String token, DeviceType deviceType, ODevice device) {
        this.token = token;
        this.deviceType = deviceType;
        this.device = device;
    }

    /**
     * Writes only the token and the type name; the ODevice is not included.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("token", getToken());
        json.addProperty("devicetype", getDeviceType().name());
        return json;
    }

    public String getAsCookieValue() {
        return getToken() + ":" + getDeviceType().name();
    }

    /**
     * Throws for null or whitespace-only input, and for a string whose part before or after the
     * last colon is blank. The type part must match an enum constant name exactly: "abc:IOS"
     * parses, but "abc:ios" makes valueOf throw IllegalArgumentException. The result never carries
     * an ODevice.
     */
    public static DeviceInfo parse(String deviceInfo) {
        if (StringUtil.isBlank(deviceInfo)) {
            throw new IllegalArgumentException("Device info string is empty.");
        }
        int separatorIndex = deviceInfo.lastIndexOf(COOKIE_SEPARATOR);
        if (separatorIndex < 0) {
            throw new IllegalArgumentException("Cannot parse device info string.");
        }
        String token = deviceInfo.substring(0, separatorIndex);
        String device = deviceInfo.substring(separatorIndex + 1);
        if (StringUtil.isBlank(token) || StringUtil.isBlank(device)) {
            throw new IllegalArgumentException("Cannot parse device info string.");
        }
        return new DeviceInfo(token, DeviceType.valueOf(device));
    }

}
