/*
 * Sends a session reference from client to server and returns no response payload. The request is
 * a single emitted session reference with no presence flag. Both response methods do no stream
 * work, and readResponse simply returns null.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class ClearSessionRequestProtocol implements ClientServerRequestProtocol<SessionReference, Void> {

	@Override
	public int getRequestCode() {
		return 46;
	}

	@Override
	public void writeRequest(SessionReference data, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		// No presence flag is written, so the emitted reference is the whole request, and
		// readRequest resolves it straight away without first checking a flag.
		clientServerEmitterInterface.emitSessionReference(dataOutputInterface, data);
	}

	@Override
	public SessionReference readRequest(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface, ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		// Must consume exactly what emitSessionReference wrote, because nothing else in the
		// request frames the value.
		return clientServerResolverInterface.resolveSessionReference(dataInputInterface);
	}

	/**
	 * Writes nothing, so readResponse must not read; adding a response body means changing both
	 * methods together.
	 */
	@Override
	public void writeResponse(Void response, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ClientServerRequestHandlerContext clientServerResolverInterface) throws IOException {
	}

	@Override
	public Void readResponse(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		return null;
	}
}
