package info.quavilor.rest.conversion;

import java.io.IOException;
import java.io.Reader;

/**
 * A context that holds the body to read.
 */
public interface ReadableContext extends Context {
    Reader getReader() throws IOException;
}
