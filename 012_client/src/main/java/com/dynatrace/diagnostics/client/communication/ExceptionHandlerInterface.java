package com.dynatrace.diagnostics.client.communication;

/**
 * Receives each Throwable that request code such as ProgressRequest reports.
 */
public interface ExceptionHandlerInterface
{
	void handleException(Throwable e);
}
