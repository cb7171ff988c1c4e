package info.quavilor.common.error;

import info.quavilor.rest.error.RestException;

import org.eclipse.jetty.http.HttpStatus;

/**
 * Stands for an exception that was thrown on a remote side: its class name, message and cause chain.
 */
public class RemoteException extends RestException {
    private final transient String className;

    public RemoteException(String className, String message, RemoteException cause) {
        super(HttpStatus.INTERNAL_SERVER_ERROR_500, message, cause);
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
}
