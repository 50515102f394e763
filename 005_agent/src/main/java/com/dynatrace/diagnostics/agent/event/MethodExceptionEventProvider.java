package com.dynatrace.diagnostics.agent.event;

/**
 * Event provider for a method exception.
 */
public class MethodExceptionEventProvider extends MethodExitEventProvider {

	/**
	 * Same layout as a method exit event; only the event type 3 differs.
	 */
	@Override
	public int getEventType() {
		return 3;
	}
}
