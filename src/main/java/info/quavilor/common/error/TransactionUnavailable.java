/*
 * A REST error with the TRANSACTION_INACTIVE status code and the given message.
 */
package info.quavilor.common.error;

import info.quavilor.predefined.QuavilorStatusCodes;
import info.quavilor.rest.error.RestException;

public class TransactionUnavailable extends RestException {
    public TransactionUnavailable(String message) {
        super(QuavilorStatusCodes.TRANSACTION_INACTIVE, message);
    }
}
