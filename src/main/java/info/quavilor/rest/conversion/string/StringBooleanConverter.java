/*
 * Converts a Boolean to and from text/plain with toString and Boolean.valueOf.
 */
package info.quavilor.rest.conversion.string;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

@Accept("text/plain;q=0.8")
public class StringBooleanConverter extends Converter<Boolean, String> {

    @Override
    public String toFormat(Context context, Boolean source, Class<?>[] genericParams) {
        return source.toString();
    }

    @Override
    public Boolean toObject(Context context, String source, Class<?>[] genericParams) {
        return Boolean.valueOf(source);
    }
}
