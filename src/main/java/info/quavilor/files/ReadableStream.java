/*
 * The source side of a chunked copy: an implementation fills the given ChunkBuffer on each read
 * call. of() adapts a plain InputStream to this contract and closes that stream on close.
 */
package info.quavilor.files;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public interface ReadableStream extends Closeable {
    static ReadableStream of(InputStream inputStream) {
        return new ReadableStream() {
            @Override
            public void read(ChunkBuffer buffer) throws IOException {
                buffer.readFrom(inputStream);
            }

            @Override
            public void close() throws IOException {
                inputStream.close();
            }
        };
    }

    default int getBufferSize() {
        return 4096;
    }

    void read(ChunkBuffer buffer) throws IOException;
}
