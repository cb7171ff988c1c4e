/*
 * Writes a LocalTime as a JSON string and reads it back, using the string conversion for LocalTime
 * from the converter service reached through getFormat().
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.conversion.ConverterService;

import java.time.LocalTime;

public class JsonTimeConverter extends Converter<LocalTime , JsonElement> {

    @Override
    public JsonElement toFormat(Context context, LocalTime source, Class<?>[] genericParams) {
        // A null time becomes JSON null, matching the null return for JSON null in toObject.
        if(source == null) {
            return JsonNull.INSTANCE;
        }

        final ConverterService cv = getFormat().getConverterService();
        return new JsonPrimitive(cv.toString(context, LocalTime.class, source));
    }

    @Override
    public LocalTime toObject(Context context, JsonElement source, Class<?>[] genericParams) {
        if (source.isJsonNull()) {
            return null;
        }

        final ConverterService cv = getFormat().getConverterService();
        // source must be non-null; the element's string form goes to the converter service to be
        // parsed into a LocalTime.
        return cv.toObject(context, LocalTime.class, source.getAsString());
    }
}
