/*
 * Declares access to PurePath session data: a reader for a SessionReference, and a re-analysis of
 * a session that applies an ExecPathSelector, reports through a ProgressInfoInterface and returns
 * PurePathSessionInfo.
 */
package com.dynatrace.diagnostics.server.interfaces;

import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionReaderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.shared.ExecPathSelector;

public interface SessionReaderProvider {
	public PurePathSessionReaderInterface getSessionReader(SessionReference session);
	public PurePathSessionInfo reAnalyzeSession(SessionReference session, ExecPathSelector selector, ProgressInfoInterface progInfo, boolean savePreparedData);
}
