/*
 * Event that announces the start of a root exec path to a handler. If the handler asks for it, the
 * event then tells the session pull to skip the rest of that pure path.
 */
package com.dynatrace.diagnostics.core.analytics.executor;

import com.dynatrace.diagnostics.core.analytics.abstractanalyzer.PathSessionEventHandler;
import com.dynatrace.diagnostics.core.datacenter.access.SessionPullInterface;
import com.dynatrace.diagnostics.types.purepath.RootExecPathInterface;

import java.io.IOException;
import java.util.Objects;

class StartPurePathEvent extends IOExceptionPathSessionEvent {

	private final RootExecPathInterface rootExecPath;
	private final SessionPullInterface sessionPull;

	public StartPurePathEvent(RootExecPathInterface repi, SessionPullInterface spi) {
		this.rootExecPath = Objects.requireNonNull(repi);
		this.sessionPull = Objects.requireNonNull(spi);
	}

	@Override
	protected void handle0(PathSessionEventHandler handler) throws IOException {
		// A true return means the handler needs none of the remaining nodes, so the pull skips the
		// whole remaining pure path.
		boolean skipRemainingPath = handler.callAnalyzeExecPathStart(rootExecPath, sessionPull);
		if (skipRemainingPath) {
			sessionPull.skipRemainingPurePath();
		}
	}

}
