/*
 * The sink side of a chunked copy: it takes data one ChunkBuffer at a time and can be aborted as
 * well as closed.
 */
package info.quavilor.files;

import java.io.Closeable;
import java.io.IOException;

public interface WritableStream extends Closeable {
    default int getBufferSize() {
        return 4096;
    }

    void write(ChunkBuffer buffer) throws IOException;

    void abort() throws IOException;
}
