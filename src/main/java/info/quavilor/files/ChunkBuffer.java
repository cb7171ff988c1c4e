/*
 * A fixed-size byte array with position, limit and capacity cursors, used like java.nio.ByteBuffer
 * to move bytes to and from java.io streams. readFrom fills the array from position up to limit.
 * flip then turns the filled part into the readable range, and writeTo or getAsInputStream drain
 * it by moving position to limit. clear readies the buffer for another fill.
 */
package info.quavilor.files;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ChunkBuffer {
    private int position = 0;
    private int limit;
    private int capacity;

    private byte[] buffer;

    public ChunkBuffer(int capacity) {
        this.capacity = capacity;
        this.limit = capacity;
        buffer = new byte[capacity];
    }

    public final int capacity() {
        return capacity;
    }

    public final int position() {
        return this.position;
    }

    public final ChunkBuffer position(int newPosition) {
        if (newPosition > limit || newPosition < 0) {
            throw new IllegalArgumentException();
        }

        this.position = newPosition;
        return this;
    }

    public final int limit() {
        return limit;
    }

    public final ChunkBuffer limit(int newLimit) {
        if (newLimit > capacity || newLimit < 0) {
            throw new IllegalArgumentException();
        }

        this.limit = newLimit;
        if (this.position > limit) {
            this.position = limit;
        }
        return this;
    }

    public final ChunkBuffer clear() {
        this.position = 0;
        this.limit = capacity;
        return this;
    }

    public final ChunkBuffer flip() {
        this.limit = this.position;
        this.position = 0;
        return this;
    }

    public final ChunkBuffer rewind() {
        this.position = 0;
        return this;
    }

    public final int remaining() {
        return limit - position;
    }

    public final boolean hasRemaining() {
        return position < limit;
    }

    public InputStream getAsInputStream() {
        InputStream result = new ByteArrayInputStream(buffer, this.position(), this.remaining());
        // The returned stream still reads the old array, so a new array is allocated to keep later
        // fills from overwriting those bytes; position and limit are not reset.
        buffer = new byte[capacity];
        this.position(this.limit());
        return result;
    }

    public int readFrom(InputStream in) throws IOException {
        // read returns -1 at end of stream and 0 when remaining() is 0. Position moves only on a
        // positive count, and the raw count is returned to the caller.
        int length = in.read(buffer, this.position(), this.remaining());
        if (length > 0) {
            this.position(this.position() + length);
        }
        return length;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(buffer, this.position(), this.remaining());
        this.position(this.limit());
    }
}
