package info.quavilor.rest;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The HTTP request that a call passes through to a plug-in.
 */
public class Request extends HttpServletRequestWrapper {
    public Request(HttpServletRequest request) {
        super(request);
    }
}
