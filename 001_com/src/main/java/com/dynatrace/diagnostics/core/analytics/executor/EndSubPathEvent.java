package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.SessionBasedNodeDataProvider;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

import java.io.IOException;
import java.util.Objects;

/**
 * {@link PathSessionEvent} for end of sub path
 */
class EndSubPathEvent extends IOExceptionPathSessionEvent {

	private final ExecPathInterface execPath;
	private final SessionBasedNodeDataProvider nodeDataProvider;
	private final ExecPathNodeInterface node;
	
	/**
	 * Constructor
	 * 
	 * @param epi the ending sub path
	 * @param node the node of the sub path, may be null
	 * @param sbndp the provider for node data
	 */
	public EndSubPathEvent(ExecPathInterface epi, ExecPathNodeInterface node, SessionBasedNodeDataProvider sbndp) {
		super();
		this.execPath = Objects.requireNonNull(epi);
		this.nodeDataProvider = Objects.requireNonNull(sbndp);
		// Unlike the path and the provider, the node is not null-checked. It may be null and is
		// forwarded as is.
		this.node = node;
	}
	
	@Override
	protected void handle0(final PathSessionEventHandler handler) throws IOException {
		// Forwards the sub-path end to the handler together with its node, which may be null, and
		// the node data provider.
		handler.callAnalyzeSubPathEnd(this.execPath, this.node, this.nodeDataProvider);
	}

}
