/*
 * Event that reports the start of a session, handing only its numeric id to the handler's
 * session-started hook.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;

class StartSessionEvent implements PathSessionEvent {

	private final int sessionId;

	public StartSessionEvent(int sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	public void handle(PathSessionEventHandler handler) {
		handler.callAnalyzeSessionStarted(sessionId);
	}

}
