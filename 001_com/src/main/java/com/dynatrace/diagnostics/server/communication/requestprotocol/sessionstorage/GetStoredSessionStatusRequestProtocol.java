/*
 * Asks the server for session manager statistics. The request has no body, so both the request
 * writer and reader do nothing. Only the response carries data: the server emits the statistics
 * and the client resolves them from the same stream.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.core.datacenter.filestore.manager.SessionManagerStatistics;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetStoredSessionStatusRequestProtocol implements ClientServerRequestProtocol<Void, SessionManagerStatistics> {

	/**
	 * Intentionally writes nothing, since the request has no payload. readRequest must then read
	 * nothing, so that the stream stays aligned.
	 */
	@Override
	public void writeRequest(Void request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {

	}

	@Override
	public SessionManagerStatistics readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		return resolver.resolveSessionManagerStatistics(dataInput);
	}

	@Override
	public void writeResponse(SessionManagerStatistics response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		emitter.emitSessionManagerStatistics(dataOutput, response);
	}

	@Override
	public Void readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// Returns null without touching the stream, matching the empty writeRequest.
		return null;
	}

	@Override
	public int getRequestCode() {
		return 114;
	}

}
