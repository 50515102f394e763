/*
 * Requests the supported metrics of a session; the request is only the session reference, written
 * by the emitter and read back by the resolver, and the reply encoding is inherited from the
 * metrics base class.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetSupportedMetricsRequestProtocol extends BaseGetMetricsRequestProtocol<SessionReference> {
	@Override
	public int getRequestCode() {
		return 434;
	}
	
	@Override
	public void writeRequest(SessionReference request, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		// No count or other prefix precedes the session reference, so readRequest reads it
		// directly as the first and only request field.
		emitter.emitSessionReference(writeHere, request);
	}
	
	@Override
	public SessionReference readRequest(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveSessionReference(readFrom);
	}
}
