package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;

/**
 * {@link PathSessionEvent Event} that is issued at the end of a session
 */
class EndSessionEvent implements PathSessionEvent {
	
	/**
	 * Carries no state. MultiPassPathSessionEventProvider detects the end of a pass by this type.
	 */
	@Override
	public void handle(final PathSessionEventHandler handler) {
		handler.callAnalyzeSessionFinished();
	}
	
}
