/*
 * Converts a Ref to and from its path string, mapping a null Ref to JSON null and JSON null back
 * to null.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import info.quavilor.pluggable.types.data.Ref;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

public class JsonRefConverter extends Converter<Ref, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, Ref source, Class<?>[] genericParams) throws RestException {
        if (source == null) {
            return JsonNull.INSTANCE;
        } else {
            return new JsonPrimitive(source.getAsPath());
        }
    }

    @Override
    public Ref toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        if (source.isJsonNull()) {
            return null;
        }
        // Any element other than JSON null is read with getAsString and parsed as a path by
        // Ref.parse.
        return Ref.parse(source.getAsString());
    }
}
