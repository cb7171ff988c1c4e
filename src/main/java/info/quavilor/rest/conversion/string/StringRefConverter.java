/*
 * Converts a Ref to and from plain text in its path form, at text/plain preference q=0.8.
 */
package info.quavilor.rest.conversion.string;

import info.quavilor.pluggable.types.data.Ref;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("text/plain;q=0.8")
public class StringRefConverter extends Converter<Ref, String> {
    @Override
    public String toFormat(Context context, Ref source, Class<?>[] genericParams) throws RestException {
        // Null is passed through in both directions rather than raising an error.
        if (source == null) return null;
        return source.getAsPath();
    }

    @Override
    public Ref toObject(Context context, String source, Class<?>[] genericParams) throws RestException {
        if (source == null) return null;
        // Ref.parse must accept the form that getAsPath produces, for the conversion to
        // round-trip.
        return Ref.parse(source);
    }
}
