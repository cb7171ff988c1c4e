/*
 * A REST error answered with HTTP 404 Not Found and the given message.
 */
package info.quavilor.common.error;

import info.quavilor.rest.error.RestException;

import org.eclipse.jetty.http.HttpStatus;

public class ObjectNotFound extends RestException {
    public ObjectNotFound(String message) {
        super(HttpStatus.NOT_FOUND_404, message);
    }
}
