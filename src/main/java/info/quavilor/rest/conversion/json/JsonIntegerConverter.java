/*
 * Maps Integer values to JSON number primitives and back, carrying a Java null as JSON null.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

public class JsonIntegerConverter extends Converter<Integer, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, Integer source, Class<?>[] genericParams) {
        if (source == null) {
            return JsonNull.INSTANCE;
        }
        return new JsonPrimitive(source);
    }

    @Override
    public Integer toObject(Context context, JsonElement source, Class<?>[] genericParams) {
        if (source.isJsonNull()) {
            return null;
        }
        // The primitive's text is parsed, so both "42" and 42 give 42. By contrast, 42.5 or
        // 3000000000 throw NumberFormatException.
        return Integer.parseInt(source.getAsJsonPrimitive().getAsString());
    }

}
