/*
 * A REST error answered with HTTP 400 Bad Request and the given message.
 */
package info.quavilor.common.error;

import info.quavilor.rest.error.RestException;

import org.eclipse.jetty.http.HttpStatus;

public class PathExpressionInvalid extends RestException {
    public PathExpressionInvalid(String message) {
        super(HttpStatus.BAD_REQUEST_400, message);
    }
}
