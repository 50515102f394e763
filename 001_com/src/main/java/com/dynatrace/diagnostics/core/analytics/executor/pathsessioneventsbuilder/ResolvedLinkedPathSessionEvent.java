/*
 * Wraps an already built set of path session events so they can be replayed as one event inside
 * another event stream, for data linked to the real paths. Handling it replays the stored events
 * through a private adapter around the given handler. The adapter forwards node calls and sub-path
 * start and end calls to that handler. It leaves root path and session calls to
 * PathSessionEventHandlerAdapter, so the handler does not receive them. Provider failures during
 * replay are raised as IOException, which ResolvedPathSessionEvent.handle turns back into a
 * PathSessionEventProviderException.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandlerAdapter;
import com.dynatrace.diagnostics.core.analytics.executor.PathSessionEventProviderException;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

import java.io.IOException;
import java.util.Objects;

/**
 * A PathSessionEvent for a sub-tree of events (used for linked data to the real PurePaths) 
 */
public class ResolvedLinkedPathSessionEvent extends ResolvedPathSessionEvent {
	
	private final PathSessionEvents events;

	public ResolvedLinkedPathSessionEvent(PathSessionEvents events) {
		// A null events object fails here, at construction, instead of later when the event is
		// handled.
		this.events = Objects.requireNonNull(events);
	}
	
	@Override
	protected void handle0(PathSessionEventHandler handler) throws IOException {
		//Use an adapter that swallows start / end of the root path
		final PathSessionEventHandler startEndPathSwallowingPathSessionEventHandler = new StartEndPathSwallowingPathSessionEventHandler(handler);
		try {
			events.handleAll(startEndPathSwallowingPathSessionEventHandler, null);
		} catch (PathSessionEventProviderException ex) {
			// Wrapping as IOException fits the handle0 signature; the base class then wraps it a
			// second time into PathSessionEventProviderException.
			throw new IOException(ex);
		}
	}
	
	/**
	 * Only the three overridden callbacks below reach the wrapped handler; every other callback is
	 * handled by PathSessionEventHandlerAdapter.
	 */
	private static class StartEndPathSwallowingPathSessionEventHandler extends PathSessionEventHandlerAdapter {

		private final PathSessionEventHandler handler;

		private StartEndPathSwallowingPathSessionEventHandler(PathSessionEventHandler handler) {
			this.handler = handler;
		}

		@Override
		public void callAnalyzeExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider provider) throws IOException {
			handler.callAnalyzeExecPathNode(epni, provider);
		}

		@Override
		public void callAnalyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface epni, SessionBasedNodeDataProvider provider) throws IOException {
			handler.callAnalyzeSubPathEnd(epi, epni, provider);
		}

		@Override
		public boolean callAnalyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface epni, SessionBasedNodeDataProvider provider, boolean isLastSibling)
				throws IOException {
			
			// The wrapped handler's boolean result is passed back unchanged to the replaying
			// events.
			return handler.callAnalyzeSubPathStart(epi, epni, provider, isLastSibling);
		}
		
	}

}
