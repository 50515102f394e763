/*
 * Transfers an EvalEvents value to the server with no response payload. The emitter writes the
 * value, and the resolver reads it back with the matching method. Both response methods are empty,
 * and readResponse returns null.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.eval.EvalEvents;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Sending an EvalEvents object to the server.
 */
public class ConfirmEvalEventsRequestProtocol implements ClientServerRequestProtocol<EvalEvents, Void> {

	@Override
	public int getRequestCode() {
		return 1891;
	}

	@Override
	public void writeRequest(EvalEvents data, DataOutputInterface dataOutputInterface, ClientServerEmitterInterface clientServerEmitterInterface,
			ProgressInfoInterface progressInfoInterface) throws IOException {
		// The resolver method used in readRequest must match this emitter method, since the
		// request has no other framing or flag around the value.
		clientServerEmitterInterface.emitEvalEvents(dataOutputInterface, data);
	}

	@Override
	public EvalEvents readRequest(DataInputInterface dataInputInterface, ClientServerResolverInterface clientServerResolverInterface,
			ProgressInfoInterface progressInfoInterface, ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		// Returns whatever the resolver builds from the stream; no presence flag is read, so the
		// request always consists of exactly one encoded value.
		return clientServerResolverInterface.resolveEvalEvents(dataInputInterface);
	}

	/**
	 * Writes no bytes, and the matching readResponse reads none and returns null. Adding a
	 * response body therefore means changing both methods together.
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
