/*
 * Converts HealthStatus values to and from JSON for application/json. A Java null is written as
 * JSON null, and JSON null is read back as null. Every other value goes through HealthStatus's own
 * toJson and fromJson.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import info.quavilor.common.typesystem.HealthStatus;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonHealthStatusConverter extends Converter<HealthStatus, JsonElement> {
    @Override
    public JsonElement toFormat(Context context, HealthStatus source, Class<?>[] genericParams) throws RestException {
        if (source == null) {
            return JsonNull.INSTANCE;
        } else {
            return source.toJson();
        }
    }

    @Override
    public HealthStatus toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        if (source.isJsonNull()) {
            return null;
        } else {
            // Unlike the ACL converters, this passes a JsonObject to fromJson, so a non-object
            // JSON value fails in getAsJsonObject before HealthStatus sees it.
            return HealthStatus.fromJson(source.getAsJsonObject());
        }
    }
}
