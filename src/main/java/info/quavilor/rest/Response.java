package info.quavilor.rest;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The HTTP response that a call passes through to a plug-in.
 */
public class Response extends HttpServletResponseWrapper {
    public Response(HttpServletResponse response) {
        super(response);
    }
}
