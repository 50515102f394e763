/*
 * Bundles the four objects involved in serving one portlet request (the request/response handler,
 * the portlet type, the request and the response) into one immutable value so they can be passed
 * around together. Each field is final and set once by the constructor, and the getters hand back
 * the same references unchanged.
 */
package com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics;

import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.RequestResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;

public class PortletRequestInfo {

    private final RequestResponseHandlerInterface requestResponseHandler;
    private final PortletTypeInterface portletTypeInterface;
    private final PortletRequestInterface portletRequestInterface;
    private final PortletResponseInterface portletResponseInterface;

    /**
     * Stores each argument as given with no null check, so any getter returns null if null was
     * passed here.
     */
    public PortletRequestInfo(RequestResponseHandlerInterface requestResponseHandler,
            PortletTypeInterface portletTypeInterface, PortletRequestInterface portletRequestInterface,
            PortletResponseInterface portletResponseInterface) {
        this.requestResponseHandler = requestResponseHandler;
        this.portletTypeInterface = portletTypeInterface;
        this.portletRequestInterface = portletRequestInterface;
        this.portletResponseInterface = portletResponseInterface;
    }

    public RequestResponseHandlerInterface getRequestResponseHandler() {
        return requestResponseHandler;
    }

    public PortletTypeInterface getPortletTypeInterface() {
        return portletTypeInterface;
    }

    public PortletRequestInterface getPortletRequestInterface() {
        return portletRequestInterface;
    }

    public PortletResponseInterface getPortletResponseInterface() {
        return portletResponseInterface;
    }
}
