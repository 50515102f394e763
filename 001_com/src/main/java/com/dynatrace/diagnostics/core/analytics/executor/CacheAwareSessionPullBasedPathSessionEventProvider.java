/*
 * Records the events read for each pure path of a session pull and stores them in a shared cache
 * under the root path's identifier when the path ends. Linked paths whose events are already
 * cached are replayed as one nested event instead of being read again. A collection is opened in
 * onStartPurePath, filled through recordEvent by the sub-path, node and linked-path callbacks, and
 * handed to the cache in onEndPurePath. So recording needs a start call first. The start and end
 * events themselves are not recorded.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.PathAnalyzerDataRequirement;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.DefaultPathSessionEvents;
import com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder.PathSessionEvents;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.global.PathIdentifier;
import com.dynatrace.diagnostics.sdk.dashboard.communication.CancelableState;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Objects;

/**
 * A session pull based {@link PathSessionEventProvider} implementation that is able to use a context to remember path data required by
 * linked paths
 */
public class CacheAwareSessionPullBasedPathSessionEventProvider extends SessionPullBasedPathSessionEventProvider {
	
	private final SessionPullPathCache cache;
	/**
	 * Replaced by a new instance at every pure path start rather than cleared, so a collection
	 * already handed to the cache is not refilled by this class.
	 */
	private DefaultPathSessionEvents currentEvents;
	
	/**
	 * Constructor
	 * 
	 * @param spi the {@link SessionPullInterface}
	 * @param execPathSelector the {@link DefaultExecPathSelector selector}
	 * @param requirement the {@link PathAnalyzerDataRequirement}
	 * @param cancelableState the {@link CancelableState} to check for memory issues or job cancellation
	 * @param maxConcurrentSessions the number of maxConcurrentSessions to plan for
	 * @param cache the cache holding the recorded events of already read paths
	 */
	public CacheAwareSessionPullBasedPathSessionEventProvider(
			SessionPullInterface spi,
			DefaultExecPathSelector execPathSelector,
			PathAnalyzerDataRequirement requirement,
			CancelableState cancelableState,
			int maxConcurrentSessions,
			SessionPullPathCache cache) {
		
		super(spi, execPathSelector, requirement, cancelableState, maxConcurrentSessions);
		// Fails fast with a NullPointerException, because every path end and linked-path lookup
		// uses the cache.
		this.cache = Objects.requireNonNull(cache);
	}
	
	private void startEventCollection(long startDate, long endDate, String applicationName) {
		this.currentEvents = new DefaultPathSessionEvents(startDate, endDate, applicationName);
	}
	
	private void cacheEvents(PathIdentifier pathIdentifier) {
		this.cache.addToCache(pathIdentifier, this.currentEvents);
	}
	
	/**
	 * Returns its argument so each override can record and return the parent's event in one
	 * expression. Throws NullPointerException if no pure path was started, because currentEvents
	 * is still null.
	 */
	private PathSessionEvent recordEvent(final PathSessionEvent pathSessionEvent) {
		this.currentEvents.add(pathSessionEvent);
		return pathSessionEvent;
	}
	
	@Override
	protected PathSessionEvent onLinkedPath(final PathAnalyzerDataRequirement requirement) {
		
		// When linked paths are not followed, their data is skipped in the pull and nothing is
		// recorded.
		if (!requirement.followLinkedPaths()) {
			pull().skipLinkedPurePath();
			return NoopEvent.instance();
		}
		
		final PathSessionEvents linkedEvents = this.cache.getFromCache(pull().getLinkedPathIdentifier());
		// Cache miss: the pull is not told to skip, and nothing is recorded for the link here.
		if (linkedEvents == null) {
			return NoopEvent.instance();
		}
		
		// Cache hit: the linked data is skipped in the stream, because its cached events are
		// emitted as one sub-path event. That event is also recorded, so a later path linking to
		// this one gets the nested events too.
		pull().skipLinkedPurePath();
		return recordEvent(new SubPathSessionEvents(linkedEvents));
	}
	
	@Override
	protected PathSessionEvent onStartPurePath(RootExecPathInterface root) throws IOException {
		// Starts the collection before the parent handles the start, so events produced after it
		// are recorded into this path's collection.
		startEventCollection(root.getPurePathStartTime(), root.getPurePathEndTime(), root.getApplicationName());
		return super.onStartPurePath(root);
	}
	
	@Override
	protected PathSessionEvent onEndPurePath(RootExecPathInterface root) throws IOException {
		// The collection is cached before the parent's end handling, and no further events are
		// added to it.
		cacheEvents(root.getPathIdentifier());
		return super.onEndPurePath(root);
	}
	
	@Override
	protected PathSessionEvent onStartSubPath(ExecPathInterface subPath, ExecPathNodeInterface previous, boolean isLinkedPath)
			throws IOException {
		
		return recordEvent(super.onStartSubPath(subPath, previous, isLinkedPath));
	}
	
	@Override
	protected PathSessionEvent onEndSubPath(ExecPathInterface subPath, ExecPathNodeInterface previous) throws IOException {
		return recordEvent(super.onEndSubPath(subPath, previous));
	}
	
	@Override
	protected PathSessionEvent onNode(ExecPathNodeInterface node) throws IOException {
		return recordEvent(super.onNode(node));
	}
	
}
