/*
 * Converts maps to JSON objects and back, using genericParams[0] as the key class and
 * genericParams[1] as the value class. Keys go through the ConverterService's string conversion,
 * since JSON member names are strings. Values are converted one by one through the Converter
 * base's class-directed toFormat and toObject. The public overrides only handle JSON null and
 * unpack the two classes, and the private generic overloads do the per-entry work.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.conversion.ConverterService;
import info.quavilor.rest.error.RestException;

import java.util.LinkedHashMap;
import java.util.Map;

@Accept("application/json")
public class JsonMapConverter extends Converter<Map<Object, Object>, JsonElement> {

    @Override
    public JsonElement toFormat(Context context, Map<Object, Object> source, Class<?>[] genericParams) throws RestException {

        if (source == null) {
            return JsonNull.INSTANCE;
        } else {
            // genericParams must hold at least two classes; with fewer, indexing throws
            // ArrayIndexOutOfBoundsException.
            return toFormat(context, source, genericParams[0], genericParams[1]);
        }
    }

    private <K, V> JsonObject toFormat(Context context, Map<Object, Object> source, Class<K> keyClass, Class<V> valueClass) throws RestException {

        JsonObject jsonMap = new JsonObject();

        ConverterService cv = getFormat().getConverterService();

        for (Map.Entry<Object, Object> entry : source.entrySet()) {
            // A null key has no string form, so it is rejected instead of being written as a
            // member name.
            if (entry.getKey() == null) {
                throw new UnsupportedOperationException("Map keys can't be null.");
            }
            // cast throws ClassCastException for a key that is not a keyClass instance. If two
            // keys produce the same string, the later add replaces the earlier member.
            String key = cv.toString(context, keyClass, keyClass.cast(entry.getKey()));
            // This is the inherited three-argument toFormat, which converts the value by
            // valueClass.
            JsonElement value = toFormat(context, valueClass, entry.getValue());

            jsonMap.add(key, value);
        }

        return jsonMap;
    }

    @Override
    public Map<Object, Object> toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        if (source.isJsonNull()) {
            return null;
        } else {
            return toObject(context, source.getAsJsonObject(), genericParams[0], genericParams[1]);
        }
    }

    private <K, V> Map<Object, Object> toObject(Context context, JsonObject source, Class<K> keyClass, Class<V> valueClass) throws RestException {

        // A LinkedHashMap keeps the entries in the order the JSON object's members are iterated.
        Map<Object, Object> map = new LinkedHashMap<>();

        ConverterService cv = getFormat().getConverterService();

        K key;
        V value;
        for (Map.Entry<String, JsonElement> e : source.entrySet()) {
            // Each member name is parsed back into keyClass through the service's string
            // conversion.
            key = cv.toObject(context, keyClass, e.getKey());
            value = toObject(context, valueClass, e.getValue());

            // Entries whose value converts to null are left out, so with a value converter that
            // maps JSON null to null, {"a": null} yields an empty map.
            if (value != null) {
                map.put(key, value);
            }
        }

        return map;
    }
}
