/*
 * A REST error with the PERMISSION_DENIED status code and the given message.
 */
package info.quavilor.common.error;

import info.quavilor.predefined.QuavilorStatusCodes;
import info.quavilor.rest.error.RestException;

public class PermissionDenied extends RestException {
    public PermissionDenied(String message) {
        super(QuavilorStatusCodes.PERMISSION_DENIED, message);
    }
}
