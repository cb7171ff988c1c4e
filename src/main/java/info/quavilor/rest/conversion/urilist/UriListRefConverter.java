/*
 * Maps a Ref to a one-element uri-list array holding its path and back; only the first entry is
 * read, and Ref.parse may throw SyntaxError on malformed input.
 */
package info.quavilor.rest.conversion.urilist;

import info.quavilor.common.error.SyntaxError;
import info.quavilor.pluggable.types.data.Ref;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

public class UriListRefConverter extends Converter<Ref, String[]> {
	@Override
	public String[] toFormat(Context context, Ref source, Class<?>[] genericParams) {
		return new String[]{source.getAsPath()};
	}

	@Override
	public Ref toObject(Context context, String[] value, Class<?>[] genericParams) throws SyntaxError {
		return Ref.parse(value[0]);
	}
}
