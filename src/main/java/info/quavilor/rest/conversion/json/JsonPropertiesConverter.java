/*
 * Converts a PropertyObject, iterated as string key/value pairs, to a flat JSON object of string
 * members, and builds a new PropertyObject from such an object.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.typesystem.PropertyObject;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

import java.util.Map;

public class JsonPropertiesConverter extends Converter<PropertyObject, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, PropertyObject source, Class<?>[] genericParams)
            throws RestException {
        final JsonObject jsonMap = new JsonObject();
        for (final Map.Entry<String, String> entry : source) {
            jsonMap.addProperty(entry.getKey(), entry.getValue());
        }
        return jsonMap;
    }

    @Override
    public PropertyObject toObject(Context context, JsonElement source, Class<?>[] genericParams)
            throws RestException {
        final PropertyObject propertyObject = new PropertyObject();
        for (final Map.Entry<String, JsonElement> entry : source.getAsJsonObject().entrySet()) {
            // Numbers and booleans are stored in their string form. A nested object, or a JSON
            // null, makes Gson's getAsString throw.
            propertyObject.set(entry.getKey(), entry.getValue().getAsString());
        }
        return propertyObject;
    }
}
