/*
 * Wraps an object's key string, with the shared instance NEW, whose key is null, standing for an
 * object that has no key yet. Keys come in raw through the constructors or URL-decoded through
 * parse, and go out URL-encoded through getAsString, so parse(getAsString()) gives back an equal
 * id. Equality and hashing use only the key.
 */
package info.quavilor.common.typesystem;

import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Objects;

public class ObjectId {

    /**
     * The null key makes isNew true and makes getAsString throw, so NEW can never be written out
     * as a path segment.
     */
    public static final ObjectId NEW = new ObjectId();

    /**
     * A JSON null maps to NEW; any other element's string is taken raw, without URL-decoding.
     */
    public static ObjectId fromJson(JsonElement id) {
        return id == null ? NEW : new ObjectId(id.getAsString());
    }

    /**
     * Reverses getAsString: for example "a%2Fb" becomes key "a/b", and a "+" becomes a space; a
     * key that decodes to empty is rejected by the constructor.
     */
    public static ObjectId parse(String encodedKey) {
        try {
            return new ObjectId(URLDecoder.decode(encodedKey, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private final String key;

    private ObjectId() {
        key = null;
    }

    public ObjectId(String key) {
        if (key.isEmpty())
            throw new IllegalArgumentException("The objectId key is empty.");
        this.key = key;
    }

    /**
     * 42 becomes key "42", so new ObjectId(42) equals new ObjectId("42").
     */
    public ObjectId(int key) {
        if (key < 0)
            throw new IllegalArgumentException("The objectId key is negative.");
        this.key = String.valueOf(key);
    }

    public boolean isNew() {
        return key == null;
    }

    public String getKey() {
        return key;
    }

    public String getAsString() {
        if (key == null) {
            throw new IllegalStateException("The object id is new.");
        }
        try {
            return URLEncoder.encode(key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only numeric keys work: a key such as "abc", or the null key of NEW, makes parseInt throw
     * NumberFormatException.
     */
    public Integer getAsInt() {
        return Integer.parseInt(key);
    }

    @Override
    public String toString() {
        return "ObjectId: " + key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ObjectId objectId = (ObjectId) o;

        if (!Objects.equals(key, objectId.key)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
