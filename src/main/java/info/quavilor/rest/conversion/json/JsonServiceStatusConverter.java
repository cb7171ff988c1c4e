/*
 * Maps a ServiceStatus to and from JSON by delegating to the type's own toJson and fromJson
 * methods, with Java null and JSON null mapped onto each other.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import info.quavilor.common.typesystem.ServiceStatus;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonServiceStatusConverter extends Converter<ServiceStatus, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, ServiceStatus source, Class<?>[] genericParams) throws RestException {
        if (source == null) {
            return JsonNull.INSTANCE;
        }
        return source.toJson();
    }

    @Override
    public ServiceStatus toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        if (source.isJsonNull()) {
            return null;
        }

        // The source must be a non-null JSON object, since getAsJsonObject throws for arrays and
        // primitives.
        return ServiceStatus.fromJson(source.getAsJsonObject());
    }

}
