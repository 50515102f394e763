package com.dynatrace.diagnostics.server.interfaces;

/**
 * Handler for errors that occur during data access.
 */
public interface AccessExceptionHandler {
	/**
	 * Overloads let callers report a reason, a throwable, or both.
	 */
	public void handle(final String reason, final Throwable exception);
	
	/**
	 * Overload for failures that carry only a reason and no throwable.
	 */
	public void handle(final String reason);
	
	public void handle(final Throwable exception);
}
