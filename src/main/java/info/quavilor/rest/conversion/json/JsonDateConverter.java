/*
 * Turns LocalDate values into JSON string primitives and back. It reuses the converter service's
 * string conversion for LocalDate, so the date text in JSON follows the same rules that service
 * applies elsewhere.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.conversion.ConverterService;

import java.time.LocalDate;

public class JsonDateConverter extends Converter<LocalDate, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, LocalDate source, Class<?>[] genericParams) {
        if (source == null) {
            return JsonNull.INSTANCE;
        } else {
            // getFormat() from the Converter base supplies the ConverterService that performs the
            // actual LocalDate-to-text step.
            ConverterService cv = getFormat().getConverterService();
            return new JsonPrimitive(cv.toString(context, LocalDate.class, source));
        }
    }

    @Override
    public LocalDate toObject(Context context, JsonElement source, Class<?>[] genericParams) {
        if (source.isJsonNull()) {
            return null;
        } else {
            ConverterService cv = getFormat().getConverterService();
            // getAsString reads any primitive as text before the service parses it, so a number
            // primitive is parsed as its string form.
            return cv.toObject(context, LocalDate.class, source.getAsString());
        }
    }
}
