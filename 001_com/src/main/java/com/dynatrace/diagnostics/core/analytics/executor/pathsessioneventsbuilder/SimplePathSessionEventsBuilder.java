/*
 * Records the callbacks of one root path as a list of resolved events and passes the finished list
 * on when that path ends. callAnalyzeExecPathStart creates a new DefaultPathSessionEvents from the
 * root path's start time, end time and application name. Each later node and sub-path call appends
 * an event whose provider has gone through resolve. callAnalyzeExecPathEnd appends the end event,
 * passes the list to the PathSessionEventsHandler and clears it. Calls must therefore come in
 * start, body, end order for each path; a node or sub-path call outside that window meets a null
 * list. Session start and finish calls are ignored.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataProvider;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedPurePathDataUpdater;
import com.dynatrace.diagnostics.core.datacenter.filestore.attachments.StoredAttachmentInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeAttachment;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.io.IOException;
import java.util.Objects;

public class SimplePathSessionEventsBuilder implements PathSessionEventHandler {
	
	private final PathSessionEventsHandler handler;
	/**
	 * Null between root paths and set only from a root path start until its end; the assert in
	 * callAnalyzeExecPathStart checks that paths do not overlap.
	 */
	private DefaultPathSessionEvents events = null;
	

	public SimplePathSessionEventsBuilder(PathSessionEventsHandler handler) {
		this.handler = Objects.requireNonNull(handler);
	}

	
	/**
	 * <b>Expected to be overridden. By default the provider is only cast to its resolved type.</b>
	 */
	protected ResolvedSessionBasedPurePathDataProvider resolve(RootExecPathInterface repi, SessionBasedPurePathDataProvider dataProvider) throws IOException {
		// A plain cast: a provider that is not already of the resolved type fails here with
		// ClassCastException, and null passes through as null.
		return (ResolvedSessionBasedPurePathDataProvider) dataProvider;
	}


	/**
	 * <b>Expected to be overridden. By default the provider is only cast to its resolved type.</b>
	 */
	protected ResolvedSessionBasedNodeDataProvider resolve(ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		// Same cast for node providers; this overload is chosen for node events.
		return (ResolvedSessionBasedNodeDataProvider) nodeDataProvider;
	}


	/**
	 * <b>Expected to be overridden. By default the provider is only cast to its resolved type.</b>
	 */
	protected ResolvedSessionBasedNodeDataProvider resolve(ExecPathInterface epi, SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		// Same cast again; this overload is chosen for sub-path start and end events, which pass
		// the sub-path rather than the node.
		return (ResolvedSessionBasedNodeDataProvider) nodeDataProvider;
	}

	
	@Override
	public boolean callAnalyzeExecPathStart(RootExecPathInterface repi, SessionBasedPurePathDataProvider dataProvider) throws IOException {
		assert events == null;
		events = new DefaultPathSessionEvents(repi.getPurePathStartTime(), repi.getPurePathEndTime(), ApplicationNameBeautifier.getApplicationName(repi));
		events.add(new ResolvedStartPurepathEvent(repi, resolve(repi, dataProvider)));
		// Returns false, so the caller gets no request to skip any part of this path.
		return false;
	}

	@Override
	public void callAnalyzeExecPathEnd(RootExecPathInterface repi, SessionBasedPurePathDataProvider dataProvider, SessionBasedPurePathDataUpdater dataUpdater) 
			throws IOException {
		
		events.add(new ResolvedEndPurepathEvent(repi, resolve(repi, dataProvider)));
		
		//all PathSessionEvents are finally handled here
		handler.handle(events);
		// Cleared after the hand-off, so the next root path start passes the assert and builds a
		// fresh list instead of adding to the one already handed off.
		events = null;
	}

	@Override
	public void callAnalyzeExecPathNode(ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		events.add(new ResolvedNodeEvent(epni, resolve(epni, nodeDataProvider)));
	}

	@Override
	public void callAnalyzeSessionStarted(int estimatedNumberOfPurePaths) {
		//swallow
	}


	@Override
	public void callAnalyzeSessionFinished() {
		//swallow
	}


	@Override
	public boolean callAnalyzeSubPathStart(ExecPathInterface epi, ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeDataProvider, boolean isLastSibling)
			throws IOException {
		
		events.add(new ResolvedStartSubpathEvent(epi, epni, resolve(epi, nodeDataProvider), isLastSibling));
		// Like the root start, this never asks for the sub-path to be skipped.
		return false;
	}
	

	@Override
	public void callAnalyzeSubPathEnd(ExecPathInterface epi, ExecPathNodeInterface epni, SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		events.add(new ResolvedEndSubpathEvent(epi, epni, resolve(epi, nodeDataProvider)));
	}
	
	
	/**
	 * Fetches all optional data of stored attachments.
	 * Override in subclasses to tune this further
	 */
	protected Iterable<? extends NodeAttachment> readOptionalAttachmentData(SessionBasedNodeDataProvider nodeDataProvider) throws IOException {
		// Iterates the attachments once to load their optional data and then returns the same
		// Iterable, so a caller that iterates the result goes over it a second time.
		Iterable<? extends NodeAttachment> attachments= nodeDataProvider.readNodeAttachments();
		for (NodeAttachment nodeAttachment : attachments) {
			if (nodeAttachment instanceof StoredAttachmentInterface) {
				((StoredAttachmentInterface) nodeAttachment).fetchAllOptionalData();
			}
		}
		
		return attachments;
	}

}
