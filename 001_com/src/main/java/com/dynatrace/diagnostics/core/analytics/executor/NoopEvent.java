/*
 * A stateless path session event whose handling does nothing. Because nothing changes, instance()
 * returns one shared object instead of creating a new one each time.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;

final class NoopEvent implements PathSessionEvent {

	private static final PathSessionEvent sharedInstance = new NoopEvent();
	
	@Override
	public void handle(PathSessionEventHandler psel) {
		// noop
	}

	public static PathSessionEvent instance() {
		return sharedInstance;
	}

}
