/*
 * Converts a Long to and from text/plain with toString and Long.valueOf.
 */
package info.quavilor.rest.conversion.string;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

@Accept("text/plain;q=0.8")
public class StringLongConverter extends Converter<Long, String> {

    @Override
    public String toFormat(Context context, Long source, Class<?>[] genericParams) {
        return source.toString();
    }

    @Override
    public Long toObject(Context context, String source, Class<?>[] genericParams) {
        return Long.valueOf(source);
    }
}
