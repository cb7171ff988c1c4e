/*
 * Maps Float values to JSON number primitives and back, carrying a Java null as JSON null.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

public class JsonFloatConverter extends Converter<Float, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, Float source, Class<?>[] genericParams) {
        if (source == null) {
            return JsonNull.INSTANCE;
        }
        return new JsonPrimitive(source);
    }

    @Override
    public Float toObject(Context context, JsonElement source, Class<?>[] genericParams) {
        if (source.isJsonNull()) {
            return null;
        }
        // getAsFloat narrows the stored number to float, so a value such as 0.1 comes back as the
        // nearest float value.
        return source.getAsFloat();
    }

}
