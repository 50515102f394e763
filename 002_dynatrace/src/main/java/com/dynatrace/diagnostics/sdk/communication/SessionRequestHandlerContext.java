package com.dynatrace.diagnostics.sdk.communication;

/**
 * Context of one handled session request; it lives from reading the request until the response
 * is written and is then freed.
 */
public interface SessionRequestHandlerContext {

	/**
	 * Releases everything the context holds.
	 */
	void free();
}
