/*
 * A REST error with the BAD_CREDENTIALS status code and the given message.
 */
package info.quavilor.common.error;

import info.quavilor.predefined.QuavilorStatusCodes;
import info.quavilor.rest.error.RestException;

public class BadCredentials extends RestException {
    public BadCredentials(String message) {
        super(QuavilorStatusCodes.BAD_CREDENTIALS, message);
    }
}
