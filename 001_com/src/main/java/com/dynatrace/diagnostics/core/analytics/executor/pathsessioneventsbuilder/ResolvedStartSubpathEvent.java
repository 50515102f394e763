/*
 * A resolved event for the start of a sub-path. Handling it calls callAnalyzeSubPathStart with the
 * stored sub-path, node, node data provider and flag, and it discards the boolean the handler
 * returns.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A StartSubPathEvent where all data providers are known to be resolved.
 */
public class ResolvedStartSubpathEvent extends ResolvedPathSessionEvent {

	private final ExecPathInterface execPath;
	private final ExecPathNodeInterface execPathNode;
	private final ResolvedSessionBasedNodeDataProvider nodeDataProvider;
	/**
	 * Holds the isLastSibling value given when the event was built, for example by
	 * SimplePathSessionEventsBuilder; it is replayed to the handler as is.
	 */
	private boolean flag;

	public ResolvedStartSubpathEvent(@Nonnull ExecPathInterface epi, ExecPathNodeInterface epni, @Nullable ResolvedSessionBasedNodeDataProvider nodeDataProvider, boolean flag) {
		this.execPath = Objects.requireNonNull(epi);
		// Only the sub-path is required; the node and the provider may be null and are forwarded
		// as null.
		this.execPathNode = epni;
		this.nodeDataProvider = nodeDataProvider;
		this.flag = flag;
	}

	@Override
	public void handle0(PathSessionEventHandler handler) throws IOException {
		handler.callAnalyzeSubPathStart(execPath, execPathNode, nodeDataProvider, flag);		
	}
	

}
