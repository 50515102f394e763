package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;

/**
 * Used by session readers that can dynamically close their handles after a certain amount of time or a specific action
 */
public interface SessionReaderStateListener<T extends StoredSessionMetaData> {

	/**
	 * Receives the reader that has just closed its handles.
	 */
	void sessionClosed(BaseSessionFileReader<T> closedSession);
}
