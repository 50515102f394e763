/*
 * Carries a ServerStatusInfoRequest to the server and a ServerStatusInfoResponse back. Each of the
 * four methods passes the object and stream straight to a dedicated status-info call on the
 * emitter or resolver, so the wire layout is defined entirely there. The request code comes from
 * the BaseClientServerProtocol constants, and neither the handler context nor progress is used.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoRequest;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoResponse;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.protocol.BaseClientServerProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Gives access to the server's status (licence, repository state, node and skipped event counts)
 * that the client's status line shows.
 */
public class GetServerStatusInfoRequestProtocol implements ClientServerRequestProtocol<ServerStatusInfoRequest, ServerStatusInfoResponse> {

	@Override
	public int getRequestCode() {
		return BaseClientServerProtocol.REQUEST_GET_SERVER_STATUS_INFO;
	}

	@Override
	public void writeRequest(ServerStatusInfoRequest request, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo)
			throws IOException {
		// The layout lives in emitServerStatusInfoRequest; any change there needs the matching
		// change in resolveServerStatusInfoRequest.
		emitter.emitServerStatusInfoRequest(out, request);
	}

	@Override
	public ServerStatusInfoRequest readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo,
			ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveServerStatusInfoRequest(in);
	}

	@Override
	public ServerStatusInfoResponse readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// Declared before writeResponse but mirrors it: resolveServerStatusInfoResponse must read
		// exactly what emitServerStatusInfoResponse writes.
		return resolver.resolveServerStatusInfoResponse(in);
	}

	@Override
	public void writeResponse(ServerStatusInfoResponse response, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		emitter.emitServerStatusInfoResponse(out, response);
	}

}
