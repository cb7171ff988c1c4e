/*
 * Converts a Double to and from text/plain with toString and Double.valueOf.
 */
package info.quavilor.rest.conversion.string;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

@Accept("text/plain;q=0.8")
public class StringDoubleConverter extends Converter<Double, String> {

    @Override
    public String toFormat(Context context, Double source, Class<?>[] genericParams) {
        return source.toString();
    }

    @Override
    public Double toObject(Context context, String source, Class<?>[] genericParams) {
        return Double.valueOf(source);
    }
}
