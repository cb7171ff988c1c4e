/*
 * Maps a DeviceInfo to and from a JSON object. The base fields come from DeviceInfo.toJson on
 * output and from the "token" and "devicetype" keys on input. An optional nested "device" is
 * converted through the OObject conversion in both directions.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.common.typesystem.DeviceInfo;
import info.quavilor.pluggable.types.data.ODevice;
import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonDeviceInfoConverter extends Converter<DeviceInfo, JsonElement> {
    @Override
    public JsonElement toFormat(Context context, DeviceInfo source, Class<?>[] genericParams) throws RestException {
        JsonObject json = source.toJson();

        // When there is no device, the "device" key is left out, and toObject then builds the
        // DeviceInfo with a null device.
        if (source.getDevice() != null) {
            // JsonObject.add replaces any "device" entry that toJson already put there.
            json.add("device", toFormat(context, OObject.class, source.getDevice()));
        }
        return json;
    }

    @Override
    public DeviceInfo toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        JsonObject json = source.getAsJsonObject();

        ODevice device = null;
        if (json.has("device")) {
            // The "bucket" argument is set in the shared context before the nested call, so that
            // call runs with Bucket.DEVICE available.
            context.setArgument("bucket", Bucket.DEVICE);
            device = toObject(context, OObject.class, json.get("device"));
        }

        // DeviceType.valueOf needs the exact constant name and throws IllegalArgumentException
        // otherwise; a missing "token" or "devicetype" key makes json.get return null.
        return new DeviceInfo(json.get("token").getAsString(), DeviceInfo.DeviceType.valueOf(json.get("devicetype").getAsString()), device);
    }
}
