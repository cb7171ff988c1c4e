/*
 * A REST error answered with HTTP 412 Precondition Failed and the given message.
 */
package info.quavilor.common.error;

import info.quavilor.rest.error.RestException;

import org.eclipse.jetty.http.HttpStatus;

public class ObjectOutOfDate extends RestException {
    public ObjectOutOfDate(String message) {
        super(HttpStatus.PRECONDITION_FAILED_412, message);
    }
}
