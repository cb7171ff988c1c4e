/*
 * A REST error with the QUERY_DISPOSED status code and the given message.
 */
package info.quavilor.common.error;

import info.quavilor.predefined.QuavilorStatusCodes;
import info.quavilor.rest.error.RestException;

public class QueryDisposed extends RestException {
    public QueryDisposed(String message) {
        super(QuavilorStatusCodes.QUERY_DISPOSED, message);
    }
}
