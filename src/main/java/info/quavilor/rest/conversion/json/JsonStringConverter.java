/*
 * Converts between Java strings and JSON values: null maps to JSON null in both directions and
 * strings become JSON string primitives. On the way back, a JSON number is rendered as plain
 * decimal text instead of being read as a string.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

@Accept("application/json")
public class JsonStringConverter extends Converter<String, JsonElement> {
    /**
     * Locale.ENGLISH fixes '.' as the decimal separator whatever the default locale is.
     */
    private static final DecimalFormat df = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

    static {
        // The pattern "#" formats numbers without grouping.
        // A big maximum of fraction digits is needed so numbers are not rounded.
        df.setMaximumFractionDigits(17);
    }

    @Override
    public JsonElement toFormat(Context context, String source, Class<?>[] genericParams) {
        if (source == null) {
            return JsonNull.INSTANCE;
        }

        return new JsonPrimitive(source);
    }

    @Override
    public String toObject(Context context, JsonElement source, Class<?>[] genericParams) {
        if (source.isJsonNull()) {
            return null;
        }

        // Input that is neither null nor a primitive, such as an array or object, makes
        // getAsJsonPrimitive throw.
        if (source.getAsJsonPrimitive().isNumber()) {
            // DecimalFormat is not thread-safe, so each call formats with its own clone of the
            // shared instance; a JSON number written 1.5e3 comes out as "1500" rather than in
            // exponent form.
            return ((DecimalFormat) df.clone()).format(source.getAsNumber());
        }

        return source.getAsString();
    }
}
