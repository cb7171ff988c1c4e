/*
 * Holds one shared instance that converts objects to and from JSON through an injected
 * ConverterService, and to and from binary blobs with protostuff runtime schemas. Each JSON call
 * builds a fresh context with hidden_fields set to true and goes through the converter service, so
 * setConverterService must run before any JSON method. The blob methods need no converter;
 * deserializing creates a new instance from the class schema and merges the bytes into it.
 */
package info.quavilor.rest.conversion;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import info.quavilor.pluggable.types.data.OObject;
import info.quavilor.predefined.QuavilorObject;
import info.quavilor.rest.service.EntityType;

import io.protostuff.LinkedBuffer;
import io.protostuff.ProtostuffIOUtil;
import io.protostuff.Schema;
import io.protostuff.runtime.RuntimeSchema;

import java.util.stream.Stream;

public class Serializer {
    /**
     * Stays null until setConverterService is called, so every JSON conversion depends on that
     * call.
     */
    private ConverterService converterService;
    private final Gson gson = new Gson();
    private final JsonParser parser = new JsonParser();
    private static Serializer instance;

    private Serializer() {
    }

    public void setConverterService(ConverterService service) {
        this.converterService = service;
    }

    private static Context createContext() {
        SimpleContext context = new SimpleContext();
        // A new context is made for each call, so setting this argument affects only that
        // conversion.
        context.setArgument("hidden_fields", true);

        return context;
    }

    /**
     * The first caller creates the instance under the class lock; later callers skip the lock.
     */
    public static Serializer getInstance() {
        if (instance == null) {
            synchronized (Serializer.class) {
                if (instance == null) {
                    instance = new Serializer();
                }
            }
        }
        return instance;
    }

    public <T> String toJson(Class<T> type, T obj) {
        return toJsonElement(type, obj).toString();
    }

    public <T> JsonElement toJsonElement(Class<T> type, T obj) {
        return converterService.toRepresentation(createContext(), new EntityType<>(type), JsonElement.class, obj);
    }

    public <T> T fromJsonElement(Class<T> cls, JsonElement json) {
        // A request for QuavilorObject is converted as OObject, and the result is returned under
        // the requested type.
        if (cls.equals(QuavilorObject.class)) {
            cls = (Class<T>) OObject.class;
        }
        return converterService.toObject(createContext(), JsonElement.class, new EntityType<>(cls), json);
    }

    public <T> T fromJson(Class<T> cls, String json) {
        // A null string gives null without parsing.
        if (json == null) {
            return null;
        }

        final JsonElement el = parser.parse(json);

        return fromJsonElement(cls, el);
    }

    /**
     * The mapping is lazy, so each object is converted only when the returned stream is consumed.
     */
    public <T> Stream<String> toJson(Stream<T> objs, Class<T> cls) {
        return objs.map(o -> toJson(cls, o));
    }

    public <T> Stream<byte[]> toBlob(Stream<T> objs, Class<T> cls) {
        return objs.map(o -> toBlob(o, cls));
    }

    public <T> byte[] toBlob(T obj, Class<T> cls) {
        Schema<T> schema = RuntimeSchema.getSchema(cls);
        // A buffer is taken for each call and cleared in finally, so it is reset even when
        // serialization throws.
        LinkedBuffer buffer = LinkedBuffer.allocate(1024);

        byte[] bytes;

        try {
            bytes = ProtostuffIOUtil.toByteArray(obj, schema, buffer);
        } finally {
            buffer.clear();
        }

        return bytes;
    }

    public <T> Stream<T> fromBlob(Stream<byte[]> bytes, Class<T> cls) {
        return bytes.map(b -> fromBlob(b, cls));
    }

    public <T> T fromBlob(byte[] bytes, Class<T> cls) {
        if (bytes == null) {
            return null;
        }

        Schema<T> schema = RuntimeSchema.getSchema(cls);
        // The schema creates an empty instance for the merge overload below to fill.
        T instance = schema.newMessage();

        return fromBlob(bytes, cls, instance);
    }

    public <T> T fromBlob(byte[] bytes, Class<T> cls, T instance) {
        Schema<T> schema = RuntimeSchema.getSchema(cls);

        // Fields present in the bytes are written into the given instance, which is then returned.
        ProtostuffIOUtil.mergeFrom(bytes, instance, schema);

        return instance;
    }

}
