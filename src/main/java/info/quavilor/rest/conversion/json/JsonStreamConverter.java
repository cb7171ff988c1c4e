/*
 * Converts a Java Stream to a JSON array and a JSON array back to a Stream, handing each element
 * and the element class from genericParams[0] to the inherited per-item converter overloads.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

import java.util.stream.Stream;

@Accept("application/json")
public class JsonStreamConverter extends Converter<Stream<Object>, JsonElement> {


    @Override
    public JsonElement toFormat(final Context context, final Stream<Object> source, final Class<?>[] genericParams) throws RestException {
        if (source == null) {
            return JsonNull.INSTANCE;
        }

        final Class<?> valueClass = genericParams[0];

        final JsonArray jsonArray = new JsonArray();
        // forEach is terminal, so the caller's stream is consumed here. Its Consumer cannot throw
        // a checked exception, so a RestException escapes wrapped in a RuntimeException.
        source.forEach((item) -> {
            try {
                jsonArray.add(this.toFormat(context, valueClass, item));
            } catch (RestException e) {
                throw new RuntimeException(e);
            }
        });

        return jsonArray;
    }

    @Override
    public Stream<Object> toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        if (source.isJsonNull()) {
            return null;
        }

        final Class<?> valueClass = genericParams[0];

        final JsonArray jsonArray = source.getAsJsonArray();
        // Elements are converted eagerly while building, so a failing element throws here rather
        // than when the returned stream is read.
        final Stream.Builder<Object> stream = Stream.builder();

        for (JsonElement element : jsonArray) {
            stream.add(this.toObject(context, valueClass, element));
        }

        return stream.build();
    }

}
