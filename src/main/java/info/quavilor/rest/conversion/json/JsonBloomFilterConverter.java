/*
 * Bridges BloomFilter<String> values and JSON trees for application/json. It delegates each
 * direction to the static BloomFilterConverter helper from the bloom filter package and adds no
 * handling of its own.
 */
package info.quavilor.rest.conversion.json;

import com.google.gson.JsonElement;

import info.quavilor.rest.conversion.Accept;
import info.quavilor.rest.conversion.Context;
import info.quavilor.rest.conversion.Converter;

import quavilor.bloomfilter.BloomFilter;
import quavilor.bloomfilter.json.BloomFilterConverter;

/**
 * Converter for {@link BloomFilter}
 */
@Accept("application/json")
public class JsonBloomFilterConverter extends Converter<BloomFilter<String>, JsonElement> {
    @Override
    public JsonElement toFormat(Context context, BloomFilter<String> source, Class<?>[] genericParams) {
        // Context and genericParams are ignored; the element type is fixed to String by the class
        // signature rather than read from genericParams.
        return BloomFilterConverter.toJson(source);
    }

    @Override
    public BloomFilter<String> toObject(Context context, JsonElement source, Class<?>[] genericParams) {
        return BloomFilterConverter.fromJson(source);
    }
}
