package com.dynatrace.diagnostics.client.core.internal;

import java.util.EventListener;

/**
 * This interface must be implemented if a class wants to receive events if an exception appears within DT4J.
 *
 */
public interface ClientWorkbenchAdvisorExceptionListener extends EventListener {

	/**
	 * This method will be invoked by the <code>ClientWorkbenchAdvisor</code> if an exception was thrown in the eventLoop.
	 * @param exception
	 */
	public void exceptionWasThrown(Throwable exception);
}
