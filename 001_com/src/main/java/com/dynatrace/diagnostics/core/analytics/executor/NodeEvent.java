/*
 * An event carrying one exec path node and the session pull it was read from. Handling it passes
 * both to the handler's callAnalyzeExecPathNode, and the constructor rejects a null node or pull
 * with a NullPointerException.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

import java.io.IOException;
import java.util.Objects;

class NodeEvent extends IOExceptionPathSessionEvent {

	private final ExecPathNodeInterface node;
	private final SessionPullInterface sessionPull;
	
	public NodeEvent(ExecPathNodeInterface epni, SessionPullInterface spi) {
		this.node = Objects.requireNonNull(epni);
		this.sessionPull = Objects.requireNonNull(spi);
	}
	
	@Override
	protected void handle0(PathSessionEventHandler psel) throws IOException {
		psel.callAnalyzeExecPathNode(node, sessionPull);
	}
}
