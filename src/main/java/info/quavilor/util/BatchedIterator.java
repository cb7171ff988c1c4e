package info.quavilor.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Groups the elements of the wrapped iterator into consecutive lists of at most batchSize; with 5
 * elements and batchSize 2 it yields [a, b], [c, d], [e].
 */
public class BatchedIterator<T> implements Iterator<List<T>> {
	private final Iterator<T> iterator;
	private final int batchSize;

	public BatchedIterator(Iterator<T> iterator, int batchSize) {
		this.iterator = iterator;
		this.batchSize = batchSize;
	}

	@Override
	public boolean hasNext() {
		return iterator.hasNext();
	}

	@Override
	public List<T> next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		T[] array = (T[]) new Object[batchSize];
		int count;
		for (count = 0; count < batchSize && iterator.hasNext(); count++) {
			array[count] = iterator.next();
		}
		for (int i = count; i < batchSize; i++) {
			array[i] = null;
		}
		final List<T> list = Collections.unmodifiableList(Arrays.asList(array));
		// Only the final batch can be shorter; it is then a view over the first count slots. Every
		// batch is read-only.
		return count != batchSize ? list.subList(0, count) : list;
	}

	/**
	 * Transforms a stream into a batched stream.
	 *
	 * @param stream    The input stream, must not be a null stream
	 * @param batchSize the max size of the stream batches
	 * @param <E>       type of the stream elements
	 * @return a stream of equally sized batches (except the last one).
	 */
	public static <E> Stream<List<E>> batchStream(Stream<E> stream, int batchSize) {
		Spliterator<E> split = stream.spliterator();
		Iterator<E> it = Spliterators.iterator(split);
		BatchedIterator<E> batches = new BatchedIterator<>(it, batchSize);
		Spliterator<List<E>> batched = Spliterators.spliteratorUnknownSize(batches, split.characteristics());
		// Batches are pulled lazily and sequentially from the source stream's spliterator.
		return StreamSupport.stream(batched, false);
	}
}
