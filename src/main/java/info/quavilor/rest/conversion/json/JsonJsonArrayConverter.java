/*
 * Passes Gson JsonArray values through unchanged, only translating between a Java null and JSON
 * null.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("application/json")
public class JsonJsonArrayConverter extends Converter<JsonArray, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, JsonArray source, Class<?>[] genericParams) throws RestException {
        // The same array instance is returned, so any later change to it also shows up in the
        // output tree.
        return source == null ? JsonNull.INSTANCE : source;
    }

    @Override
    public JsonArray toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        // A non-array element, such as an object or a primitive, makes getAsJsonArray throw
        // IllegalStateException.
        return source.isJsonNull() ? null : source.getAsJsonArray();
    }
}
