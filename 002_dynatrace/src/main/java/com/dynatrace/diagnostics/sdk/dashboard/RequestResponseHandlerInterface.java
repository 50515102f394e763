package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * Handles the custom requests of a portlet type where the data is (server side or offline).
 * The objects it works with are handed in by name before a request is handled.
 */
public interface RequestResponseHandlerInterface {

	void setAdapter(String name, Object adapter);
}
