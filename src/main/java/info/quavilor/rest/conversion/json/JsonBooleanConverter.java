/*
 * Maps Boolean values to JSON primitives and back, carrying a Java null as JSON null in both
 * directions.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

public class JsonBooleanConverter extends Converter<Boolean, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, Boolean source, Class<?>[] genericParams) {
        if (source == null) {
            return JsonNull.INSTANCE;
        } else {
            return new JsonPrimitive(source);
        }
    }

    @Override
    public Boolean toObject(Context context, JsonElement source, Class<?>[] genericParams) {
        // A JSON null yields a Java null; the source element itself must be non-null for this
        // check to run.
        if (source.isJsonNull()) {
            return null;
        } else {
            JsonPrimitive primitive = source.getAsJsonPrimitive();
            // Real JSON booleans are read first. After that, the primitive's text is compared
            // case-insensitively, so a string such as "TRUE" or "False" also parses. A number such
            // as 1 is read as "1" and reaches the IllegalStateException.
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.getAsString().equalsIgnoreCase("true")) {
                return true;
            }
            if (primitive.getAsString().equalsIgnoreCase("false")) {
                return false;
            }
            throw new IllegalStateException("This is not a boolean value.");
        }
    }
}
