/*
 * Converts a Version to and from plain text through its own string form, at text/plain preference
 * q=0.8.
 */
package info.quavilor.rest.conversion.string;

import info.quavilor.common.typesystem.Version;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("text/plain;q=0.8")
public class StringVersionConverter extends Converter<Version, String> {
    @Override
    public String toFormat(Context context, Version source, Class<?>[] genericParams) throws RestException {
        return source.getAsString();
    }

    @Override
    public Version toObject(Context context, String source, Class<?>[] genericParams) throws RestException {
        // Version.parse must read the text that getAsString produces, for the conversion to
        // round-trip.
        return Version.parse(source);
    }
}
