/*
 * Converts between JSON arrays and typed Java object arrays, taking the element class from the
 * first generic parameter. Each direction walks the elements in order and hands each one to the
 * inherited per-class conversion, reusing the same context for every element. The resulting array
 * or JSON array keeps the source's element order and length.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

import java.lang.reflect.Array;

@Accept("application/json")
public class JsonArrayConverter extends Converter<Object[], JsonElement> {

    @Override
    public Object[] toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        // Only the first generic parameter is read; the caller must supply at least one, or
        // indexing throws ArrayIndexOutOfBoundsException.
        Class<?> cls = genericParams[0];
        JsonArray jsonArray = source.getAsJsonArray();
        // Array.newInstance gives the array a runtime component type of cls, so for cls
        // String.class and three elements the result is a String[3], which callers can cast to
        // String[].
        Object[] array = (Object[]) Array.newInstance(cls, jsonArray.size());

        int i = 0;
        for (JsonElement element : jsonArray) {
            // The index i advances in step with iteration, so element n of the JSON array lands at
            // array[n].
            array[i++] = toObject(context, cls, element);
        }

        return array;
    }

    @Override
    public JsonElement toFormat(Context context, Object[] source, Class<?>[] genericParams) throws RestException {
        Class<?> valueClass = genericParams[0];

        JsonArray jsonArray = new JsonArray();
        for (Object element : source) {
            jsonArray.add(toFormat(context, valueClass, element));
        }

        return jsonArray;
    }
}
