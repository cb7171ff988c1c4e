/*
 * Describes a database index as an ordered list of keys with unique and drop flags, and converts
 * it to and from JSON. It can be built from explicit keys or from a single class field. In the
 * field case, a geopoint-typed field gets a GEO key and any other field an ASC key. isCompound
 * reports more than one key. equals and hashCode compare only the keys and uniqueness, so two
 * indexes that differ only in drop are equal.
 */
package info.quavilor.predefined;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import info.quavilor.common.error.SyntaxError;
import info.quavilor.common.typesystem.Bucket;
import info.quavilor.pluggable.types.data.DBClassField;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class QuavilorIndex {
    private final List<QuavilorIndexKey> keys;
    /**
     * drop marks an index to be removed rather than created. It is carried through JSON but left
     * out of equality.
     */
    private final boolean isUnique, drop;

    public QuavilorIndex(List<QuavilorIndexKey> keys, boolean unique) {
        this(keys, unique, false);
    }

    public QuavilorIndex(QuavilorIndexKey... keys) {
        // Arrays.asList gives a fixed-size list backed by the varargs array, so getKeys cannot add
        // or remove keys here.
        this(Arrays.asList(keys), false, false);
    }

    public QuavilorIndex(boolean isUnique, QuavilorIndexKey... keys) {
        this(Arrays.asList(keys), isUnique, false);
    }

    public QuavilorIndex(List<QuavilorIndexKey> keys, boolean unique, boolean drop) {
        Objects.requireNonNull(keys);
        // The list is stored as passed, not copied, so later changes by the caller change this
        // index.
        this.keys = keys;
        this.isUnique = unique;
        this.drop = drop;
    }

    public QuavilorIndex(DBClassField field, boolean unique) {
        this(field, unique, false);
    }

    /**
     * Builds a single-key index named after the field. The key kind depends only on whether the
     * field's type bucket equals Bucket.GEOPOINT.
     */
    public QuavilorIndex(DBClassField field,  boolean unique, boolean drop) {
        Objects.requireNonNull(field);
        this.isUnique = unique;
        // A LinkedList is used here, so keys from this constructor remain growable through
        // getKeys.
        keys = new LinkedList<>();
        this.drop = drop;
        QuavilorIndexKey.IndexType type;

        if (field.getType().getBucket().equals(Bucket.GEOPOINT)) {
            type = QuavilorIndexKey.IndexType.GEO;
        } else {
            type = QuavilorIndexKey.IndexType.ASC;
        }

        keys.add(new QuavilorIndexKey(field.getName(), type));
    }

    public QuavilorIndex(DBClassField field) {
        this(field, false);
    }

    public List<QuavilorIndexKey> getKeys() {
        return keys;
    }

    public boolean isUnique() {
        return isUnique;
    }

    public boolean isCompound() {
        return getKeys().size() > 1;
    }

    public boolean isDrop() {
        return drop;
    }

    /**
     * Produces {"unique":…, "drop":…, "keys":[…]}, with each key written by
     * QuavilorIndexKey.toJson in list order.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("unique", isUnique());
        json.addProperty("drop", isDrop());

        JsonArray keys = new JsonArray();

        getKeys().forEach(key -> keys.add(key.toJson()));
        json.add("keys", keys);

        return json;
    }

    public static QuavilorIndex fromJson(JsonElement jsonElement) throws SyntaxError {
        JsonObject json = jsonElement.getAsJsonObject();
        JsonArray jsonKeys = json.getAsJsonArray("keys");

        // Only an empty keys array is reported as a SyntaxError. The unique and drop members are
        // read directly as booleans, with no default.
        if (jsonKeys.size() == 0) {
            throw new SyntaxError("Keys array is empty");
        }

        List<QuavilorIndexKey> keys = new LinkedList<>();

        // Keys are parsed in array order, and key order is significant because equals compares the
        // lists in order.
        jsonKeys.forEach(element -> keys.add(QuavilorIndexKey.fromJson(element.getAsJsonObject())));
        return new QuavilorIndex(
                keys,
                json.getAsJsonPrimitive("unique").getAsBoolean(),
                json.getAsJsonPrimitive("drop").getAsBoolean()
        );
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QuavilorIndex that = (QuavilorIndex) o;

        if (isUnique != that.isUnique) return false;
        // List equality is order-sensitive, so keys (a, b) and keys (b, a) give different indexes.
        if (!keys.equals(that.keys)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = keys.hashCode();
        // The hash mixes only the keys and uniqueness, which keeps it consistent with equals
        // ignoring drop.
        result = 31 * result + (isUnique ? 1 : 0);
        return result;
    }
}
