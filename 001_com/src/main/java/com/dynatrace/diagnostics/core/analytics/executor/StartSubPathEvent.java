/*
 * Event that announces the start of a sub path to a handler. When the handler returns true, the
 * session pull skips only the rest of that exec path, not the enclosing pure path as
 * StartPurePathEvent does.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathInterface;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

import java.io.IOException;
import java.util.Objects;

class StartSubPathEvent extends IOExceptionPathSessionEvent {

	private final ExecPathInterface execPath;
	private final ExecPathNodeInterface execPathNode;
	private final boolean expanded;
	private final SessionPullInterface sessionPull;

	public StartSubPathEvent(ExecPathInterface epi, ExecPathNodeInterface execPathNode,
			SessionPullInterface spi, boolean expanded) {
		this.execPath = Objects.requireNonNull(epi);
		this.sessionPull = Objects.requireNonNull(spi);
		// Unlike the path and the pull, the node is not checked for null and is handed to the
		// handler as given.
		this.execPathNode = execPathNode;
		this.expanded = expanded;
	}

	@Override
	protected void handle0(PathSessionEventHandler handler) throws IOException {
		boolean skipRemainingPath = handler.callAnalyzeSubPathStart(execPath, execPathNode, sessionPull, expanded);
		if (skipRemainingPath) {
			sessionPull.skipRemainingExecPath();
		}
	}

}
