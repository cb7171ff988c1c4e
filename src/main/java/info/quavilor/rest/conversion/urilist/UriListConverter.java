/*
 * Converts whole lists to and from text/uri-list, offered at quality 0.5, by delegating each
 * element to the converter for the list's first generic parameter type, one line per element.
 */
package info.quavilor.rest.conversion.urilist;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

import java.util.ArrayList;
import java.util.List;

@Accept("text/uri-list;q=0.5")
public class UriListConverter extends Converter<List<?>, String[]> {
	@Override
	public String[] toFormat(Context context, List<?> source, Class<?>[] genericParams) throws RestException {
		String[] result = new String[source.size()];
		int i = 0;
		for (Object el: source) {
			// Each element's converter output is cut to its first string, so one element yields
			// exactly one line.
			result[i++] = toFormat(context, genericParams[0], el)[0];
		}
		return result;
	}

	@Override
	public List<?> toObject(Context context, String[] source, Class<?>[] genericParams) throws RestException {
		List<Object> list = new ArrayList<>(source.length);
		for (String el : source) {
			list.add(toObject(context, genericParams[0], new String[]{el}));
		}
		return list;
	}
}
