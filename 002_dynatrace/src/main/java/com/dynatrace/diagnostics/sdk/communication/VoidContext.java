package com.dynatrace.diagnostics.sdk.communication;

/**
 * Context for requests that need none: it holds nothing and frees nothing.
 */
public class VoidContext implements SessionRequestHandlerContext {

	@Override
	public void free() {
	}
}
