/*
 * Checks that batching splits a sequence, in order, into lists of the given size, with a shorter
 * last list, and that the iterator throws once it runs out.
 */
package info.quavilor.util;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.*;

/** Batching through BatchedIterator and batchStream. */
class BatchedIteratorTest {
    @Test
    void batchesStream() {
        // Five items in batches of 2 give two full batches and then one batch of a single item.
        assertEquals(List.of(List.of(1, 2), List.of(3, 4), List.of(5)),
                BatchedIterator.batchStream(Stream.of(1, 2, 3, 4, 5), 2).collect(Collectors.toList()));
    }

    @Test
    void nextFailsWhenExhausted() {
        BatchedIterator<Integer> it = new BatchedIterator<>(List.of(1).iterator(), 2);
        // A single item with batch size 2 gives one partial batch. The following call throws
        // NoSuchElementException.
        assertEquals(List.of(1), it.next());
        assertThrows(NoSuchElementException.class, it::next);
    }
}
