/*
 * Passes a String through as a one-element uri-list array and back, reading only the first entry;
 * no parsing or checking is done.
 */
package info.quavilor.rest.conversion.urilist;

import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

public class UriListRessourceSetConverter extends Converter<String, String[]> {
	@Override
	public String[] toFormat(Context context, String source, Class<?>[] genericParams) {
		return new String[]{source};
	}

	@Override
	public String toObject(Context context, String[] source, Class<?>[] genericParams) {
		return source[0];
	}
}
