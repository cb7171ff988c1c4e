/*
 * Converts between Java collections and JSON arrays, leaving the choice of collection to
 * subclasses. toFormat walks the collection and hands each item, with the element class from
 * genericParams[0], to the inherited per-item toFormat overload. toObject does the reverse,
 * filling a collection from newCollection sized to the array. A Java null and a JSON null map onto
 * each other.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;
import info.quavilor.rest.error.RestException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * An abstract converter for collection types
 */
@Accept("application/json")
public abstract class JsonSeqConverter<C extends Collection<Object>> extends Converter<C, JsonElement> {
    @Override
    public JsonElement toFormat(Context context, C source, Class<?>[] genericParams) throws RestException {
        if (source == null) {
            return JsonNull.INSTANCE;
        }

        // Callers must pass at least one generic parameter, the element type; an empty array fails
        // here with an index error.
        final Class<?> valueClass = genericParams[0];

        final JsonArray jsonArray = new JsonArray();
        for (Object item : source) {
            jsonArray.add(toFormat(context, valueClass, item));
        }

        return jsonArray;
    }

    @Override
    public C toObject(Context context, JsonElement source, Class<?>[] genericParams) throws RestException {
        // source itself must be non-null; only JSON null gives null, and any element that is not
        // an array makes getAsJsonArray throw.
        if (source.isJsonNull()) {
            return null;
        }

        final Class<?> valueClass = genericParams[0];

        final JsonArray jsonArray = source.getAsJsonArray();
        final C col = newCollection(jsonArray.size());

        for (JsonElement element : jsonArray) {
            col.add(toObject(context, valueClass, element));
        }
        // Duplicates collapse only in sets: for [1, 1] the set ends with size 1 against an array
        // size of 2, so this throws. Of the three converters here, only the set one can trip it.
        if(jsonArray.size() != col.size()) {
            throw new IllegalArgumentException("The json collection contains none unique items.");
        }

        return col;
    }

    protected abstract C newCollection(int size);

    /**
     * A converter that converts a json array to a list
     */
    public static class JSONListConverter extends JsonSeqConverter<List<Object>> {
        @Override
        protected List<Object> newCollection(int size) {
            return new ArrayList<Object>(size);
        }
    }

    /**
     * A converter that converts a json array to a set
     */
    public static class JSONSetConverter extends JsonSeqConverter<Set<Object>> {
        @Override
        protected Set<Object> newCollection(int size) {
            return new LinkedHashSet<Object>(size);
        }
    }

    /**
     * A converter that converts a json array to a collection
     */
    public static class JSONCollectionConverter extends JsonSeqConverter<Collection<Object>> {
        @Override
        protected Collection<Object> newCollection(int size) {
            return new LinkedList<Object>();
        }
    }
}
