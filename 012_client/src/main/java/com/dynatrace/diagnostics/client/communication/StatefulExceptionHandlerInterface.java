package com.dynatrace.diagnostics.client.communication;

/**
 * A handler that keeps the throwable, so callers can inspect it after the muted request has
 * returned.
 */
public interface StatefulExceptionHandlerInterface extends ExceptionHandlerInterface {
	/**
	 * Returns the throwable which was thrown during execution of the MutedRequest
	 * @return
	 */
	public Throwable getThrowable();
	
}
