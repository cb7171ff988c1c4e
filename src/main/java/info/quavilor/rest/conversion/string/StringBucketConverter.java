/*
 * Converts a Bucket to and from plain text, using its name in both directions, at a lower
 * text/plain preference of q=0.8.
 */
package info.quavilor.rest.conversion.string;

import info.quavilor.common.typesystem.Bucket;
import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

@Accept("text/plain;q=0.8")
public class StringBucketConverter extends Converter<Bucket, String> {
    @Override
    public String toFormat(Context context, Bucket source, Class<?>[] genericParams) throws RestException {
        return source.getName();
    }

    @Override
    public Bucket toObject(Context context, String source, Class<?>[] genericParams) throws RestException {
        // Any string is accepted as a bucket name here, and the Bucket constructor decides what is
        // valid.
        return new Bucket(source);
    }
}
