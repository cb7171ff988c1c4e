/*
 * One index key, written as a single-member JSON object whose name is the field and whose value is
 * the index type's name, e.g. location mapped to "GEO". fromJson reads that form back. Equality
 * and hashing cover both the field and the type.
 */
package info.quavilor.predefined;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Objects;

/**
 * One key of an index: a field name and the kind of index on it.
 */
public class QuavilorIndexKey {
    public enum IndexType {
        ASC, GEO
    }

    private final String fieldName;
    private final IndexType type;

    public QuavilorIndexKey(String fieldName, IndexType type) {
        this.fieldName = fieldName;
        this.type = type;
    }

    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty(fieldName, type.name());
        return json;
    }

    public static QuavilorIndexKey fromJson(JsonObject json) {
        // Only the first member is read. An empty object makes next() throw
        // NoSuchElementException, and an unknown type name makes valueOf throw
        // IllegalArgumentException.
        Map.Entry<String, JsonElement> key = json.entrySet().iterator().next();
        return new QuavilorIndexKey(key.getKey(), IndexType.valueOf(key.getValue().getAsString()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuavilorIndexKey that = (QuavilorIndexKey) o;
        return fieldName.equals(that.fieldName) && type == that.type;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys land in the same hash
        // bucket.
        return Objects.hash(fieldName, type);
    }
}
