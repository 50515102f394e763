package com.dynatrace.diagnostics.core.datacenter.access;

import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.shared.exceptions.PathHandlerException;

/**
 * Adds session boundaries to path handling. endSession may return null when no session was
 * collected, so callers must check its result.
 */
public interface SessionHandler extends ExecPathHandler {

	/**
	 * Starts a new session and returns a boolean to notify the caller whether this
	 * was a successful operation.
	 */
	boolean startSession() throws PathHandlerException;
	
	/**
	 * Stops the current session and returns the <code>PurePathSessionInfo</code> of the collected session.
	 * Note that this maybe be null if no session is available
	 * 
	 */
	PurePathSessionInfo endSession() throws PathHandlerException;

}
