/*
 * Maps a Bucket to a one-element uri-list array holding its database path and back; parsing reads
 * only the first entry and may throw SyntaxError.
 */
package info.quavilor.rest.conversion.urilist;

import info.quavilor.common.error.SyntaxError;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

public class UriListBucketConverter extends Converter<Bucket, String[]> {
	@Override
	public String[] toFormat(Context context, Bucket source, Class<?>[] genericParams) {
		return new String[]{source.getAsDbPath()};
	}

	@Override
	public Bucket toObject(Context context, String[] source, Class<?>[] genericParams) throws SyntaxError {
		return Bucket.parse(source[0]);
	}
}
