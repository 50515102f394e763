/*
 * A single resolved node event. Handling it calls callAnalyzeExecPathNode on the handler with the
 * stored node and its node data provider, and does nothing else.
 */
package com.dynatrace.diagnostics.core.analytics.executor.pathsessioneventsbuilder;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.ResolvedSessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

import java.io.IOException;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A NodeEvent where all data providers are known to be resolved.
 */
public class ResolvedNodeEvent extends ResolvedPathSessionEvent {

	private final ExecPathNodeInterface node;
	private final ResolvedSessionBasedNodeDataProvider provider;

	public ResolvedNodeEvent(@Nonnull ExecPathNodeInterface epni, @Nullable ResolvedSessionBasedNodeDataProvider provider) {
		// The node is required, but the provider may be null and is then passed to the handler as
		// null.
		this.node = Objects.requireNonNull(epni);
		this.provider = provider;		
	}

	@Override
	public void handle0(PathSessionEventHandler handler) throws IOException {
		handler.callAnalyzeExecPathNode(node, provider);		
	}

}
