package com.dynatrace.diagnostics.sdk.dashboard.requests;

/**
 * The answer to a dashlet's request, of the request's type and id.
 */
public interface PortletResponseInterface {

	RequestResponseType getResponseType();

	int getResponseId();
}
