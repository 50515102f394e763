/*
 * Wraps an already built group of events as one PathSessionEvent, so a nested group can be handled
 * wherever a single event is expected. Handling it replays the wrapped events on the same handler.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.PathSessionEvents;

import java.util.Objects;

import javax.annotation.Nonnull;

public class SubPathSessionEvents implements PathSessionEvent {

	private final PathSessionEvents events;

	public SubPathSessionEvents(@Nonnull PathSessionEvents events) {
		this.events = Objects.requireNonNull(events);
	}

	@Override
	public void handle(PathSessionEventHandler handler) throws PathSessionEventProviderException {
		events.handleAll(handler, null);
	}

}
