/*
 * Turns LocalDateTime values into JSON string primitives and back. The text form is delegated to
 * the converter service's LocalDateTime conversion, and Java null and JSON null map onto each
 * other.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.conversion.ConverterService;
import info.quavilor.rest.error.RestException;

import java.time.LocalDateTime;

public class JsonDateTimeConverter extends Converter<LocalDateTime, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, LocalDateTime source, Class<?>[] genericParams) {
        if (source == null) {
            return JsonNull.INSTANCE;
        } else {
            // The service is looked up on each call through getFormat() rather than being cached
            // in a field.
            ConverterService cv = getFormat().getConverterService();
            return new JsonPrimitive(cv.toString(context, LocalDateTime.class, source));
        }
    }

    @Override
    public LocalDateTime toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        // A JSON null yields a Java null. Any other element is read as a string and handed to the
        // service, and toObject declares RestException for failures there.
        if (source.isJsonNull()) {
            return null;
        } else {
            ConverterService cv = getFormat().getConverterService();
            return cv.toObject(context, LocalDateTime.class, source.getAsString());
        }
    }
}
