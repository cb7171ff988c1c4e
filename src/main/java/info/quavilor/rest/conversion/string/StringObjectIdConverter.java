/*
 * Converts an ObjectId to and from plain text by its key, at text/plain preference q=0.8.
 */
package info.quavilor.rest.conversion.string;

import info.quavilor.common.typesystem.ObjectId;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("text/plain;q=0.8")
public class StringObjectIdConverter extends Converter<ObjectId, String> {
    @Override
    public String toFormat(Context context, ObjectId source, Class<?>[] genericParams) throws RestException {
        // A null id becomes null in both directions instead of failing, so optional ids pass
        // through unchanged.
        if (source == null) return null;
        return source.getKey();
    }

    @Override
    public ObjectId toObject(Context context, String source, Class<?>[] genericParams) throws RestException {
        if (source == null) return null;
        // The string is used as the key as is, so toFormat returns the same text.
        return new ObjectId(source);
    }
}
