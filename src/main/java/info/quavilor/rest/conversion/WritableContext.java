package info.quavilor.rest.conversion;

import java.io.IOException;
import java.io.Writer;

/**
 * A context that holds the body to write; it returns the same writer on each call.
 */
public interface WritableContext extends Context {
    Writer getWriter() throws IOException;
}
