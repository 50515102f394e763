/*
 * Holds what a reanalysis of a stored session needs: a session reference, a
 * DefaultExecPathSelector filter and a ClientServerProtocol. The constructor sets each of them
 * once. The fields are public and final, so callers read them directly rather than through
 * getters.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.communication.ExceptionHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;

public class ReanalyzeSessionRequest {
	
	public final SessionReference sessionReference;
	public final DefaultExecPathSelector filter;
	public final ClientServerProtocol protocol;
	
	public ReanalyzeSessionRequest(PurePathSessionInfo sessionInfo, ExceptionHandlerInterface exceptionHandler, ProgressInfoInterface progressInfo, SessionReference sessionReference, DefaultExecPathSelector filter, ClientServerProtocol protocol) {
		this.sessionReference = sessionReference;
		this.filter = filter;
		this.protocol = protocol;
	}
}
