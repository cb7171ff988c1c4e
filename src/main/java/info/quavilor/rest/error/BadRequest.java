/*
 * A REST error answered with HTTP 400 Bad Request and the given message.
 */
package info.quavilor.rest.error;

import org.eclipse.jetty.http.HttpStatus;

public class BadRequest extends RestException {
    public BadRequest(String message) {
        super(HttpStatus.BAD_REQUEST_400, message);
    }
}
