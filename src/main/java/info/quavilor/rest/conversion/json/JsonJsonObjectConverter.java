/*
 * Passes Gson JsonObject values through unchanged, translating only between a Java null and JSON
 * null.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonJsonObjectConverter extends Converter<JsonObject, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, JsonObject source, Class<?>[] genericParams) throws RestException {
        // The same instance is returned, so the caller's object and the output tree share state.
        return source == null ? JsonNull.INSTANCE : source;
    }

    @Override
    public JsonObject toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        // A non-object element, such as an array or a primitive, makes getAsJsonObject throw
        // IllegalStateException.
        return source.isJsonNull() ? null : source.getAsJsonObject();
    }
}
