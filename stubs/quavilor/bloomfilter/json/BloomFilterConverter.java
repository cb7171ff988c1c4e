/*
 * Stand-in for the quavilor bloom filter library, which can't be had here: writes a BloomFilter as a JSON object
 * holding its bits in base64 and reads it back.
 */
package quavilor.bloomfilter.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import quavilor.bloomfilter.BloomFilter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;

public class BloomFilterConverter {
    public static JsonObject toJson(BloomFilter<String> filter) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            filter.writeTo(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject json = new JsonObject();
        json.addProperty("bits", Base64.getEncoder().encodeToString(out.toByteArray()));
        return json;
    }

    public static BloomFilter<String> fromJson(JsonElement json) {
        byte[] bits = Base64.getDecoder().decode(json.getAsJsonObject().get("bits").getAsString());
        try {
            return BloomFilter.readFrom(new ByteArrayInputStream(bits));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
