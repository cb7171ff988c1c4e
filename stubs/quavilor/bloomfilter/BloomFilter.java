/*
 * Stand-in for the quavilor bloom filter library, which can't be had here: a small working bloom filter that
 * hands the work on to Guava's BloomFilter. Items are added and tested by their string form.
 */
package quavilor.bloomfilter;

import com.google.common.hash.Funnels;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class BloomFilter<T> {
    private final com.google.common.hash.BloomFilter<CharSequence> filter;

    public BloomFilter(int expectedInsertions, double falsePositiveProbability) {
        this(com.google.common.hash.BloomFilter.create(
                Funnels.stringFunnel(StandardCharsets.UTF_8), expectedInsertions, falsePositiveProbability));
    }

    private BloomFilter(com.google.common.hash.BloomFilter<CharSequence> filter) {
        this.filter = filter;
    }

    public void add(T item) {
        filter.put(String.valueOf(item));
    }

    /**
     * @return false when the item was never added; true when it was, or, rarely, when it was not.
     */
    public boolean contains(T item) {
        return filter.mightContain(String.valueOf(item));
    }

    public void writeTo(OutputStream out) throws IOException {
        filter.writeTo(out);
    }

    public static <T> BloomFilter<T> readFrom(InputStream in) throws IOException {
        return new BloomFilter<>(com.google.common.hash.BloomFilter.readFrom(in, Funnels.stringFunnel(StandardCharsets.UTF_8)));
    }
}
