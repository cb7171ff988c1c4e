/*
 * Converts a GeoPoint to and from plain text through its own toString and parse methods. Unlike
 * the other string converters here, it carries no @Accept annotation.
 */
package info.quavilor.rest.conversion.string;

import info.quavilor.common.typesystem.GeoPoint;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

public class StringGeoPointConverter extends Converter<GeoPoint, String> {
    @Override
    public String toFormat(Context context, GeoPoint source, Class<?>[] genericParams) throws RestException {
        return source.toString();
    }

    @Override
    public GeoPoint toObject(Context context, String source, Class<?>[] genericParams) throws RestException {
        // GeoPoint.parse alone decides which text is valid, so it must read the form that toString
        // writes.
        return GeoPoint.parse(source);
    }
}
