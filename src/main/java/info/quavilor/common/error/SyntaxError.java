/*
 * A REST error with the SYNTAX_ERROR status for input that cannot be parsed; the second
 * constructor also keeps the underlying cause.
 */
package info.quavilor.common.error;

import info.quavilor.predefined.QuavilorStatusCodes;
import info.quavilor.rest.error.RestException;

public class SyntaxError extends RestException {
    public SyntaxError(String message) {
        super(QuavilorStatusCodes.SYNTAX_ERROR, message);
    }

    public SyntaxError(String message, Throwable cause) {
        super(QuavilorStatusCodes.SYNTAX_ERROR, message, cause);
    }
}
