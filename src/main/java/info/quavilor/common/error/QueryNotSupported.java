/*
 * A REST error with the QUERY_NOT_SUPPORTED status code and the given message.
 */
package info.quavilor.common.error;

import info.quavilor.predefined.QuavilorStatusCodes;
import info.quavilor.rest.error.RestException;

public class QueryNotSupported extends RestException {
    public QueryNotSupported(String message) {
        super(QuavilorStatusCodes.QUERY_NOT_SUPPORTED, message);
    }
}
