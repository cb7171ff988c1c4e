/*
 * A REST error answered with HTTP 409 Conflict and the given message.
 */
package info.quavilor.common.error;

import info.quavilor.rest.error.RestException;

import org.eclipse.jetty.http.HttpStatus;

public class TransactionAborted extends RestException {
    public TransactionAborted(String message) {
        super(HttpStatus.CONFLICT_409, message);
    }
}
