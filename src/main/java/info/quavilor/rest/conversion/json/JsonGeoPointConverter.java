/*
 * Writes a GeoPoint as a JSON object with latitude and longitude numbers and reads one back the
 * same way. A Java null and JSON null map onto each other.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.GeoPoint;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

public class JsonGeoPointConverter extends Converter<GeoPoint, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, GeoPoint source, Class<?>[] genericParams) throws RestException {
        if (source == null) {
            return JsonNull.INSTANCE;
        } else {
            JsonObject geoJson = new JsonObject();
            // For example, a point at 52.5, 13.4 becomes {"latitude": 52.5, "longitude": 13.4}.
            geoJson.addProperty("latitude", source.getLatitude());
            geoJson.addProperty("longitude", source.getLongitude());
            return geoJson;
        }
    }

    @Override
    public GeoPoint toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        if (source.isJsonNull()) {
            return null;
        } else {
            JsonObject geoJson = source.getAsJsonObject();
            // Both keys must be present: a missing one makes get return null and the getAsDouble
            // call throw NullPointerException. Extra members in the object are ignored.
            return new GeoPoint(geoJson.get("latitude").getAsDouble(), geoJson.get("longitude").getAsDouble());
        }
    }
}
