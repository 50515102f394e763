/*
 * Fetches a HostLabel with an empty request, so writeRequest writes nothing and readRequest
 * returns null. The reply is the one label, written with emitInfrastructureLabel and read with
 * resolveInfrastructureLabel. That emit/resolve pair must stay in step, since the label is the
 * only payload in this exchange.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.infrastructure.HostLabel;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol to read the infrastructure host label
 */
public class GetInfrastructureLabelProtocol implements ClientServerRequestProtocol<Void, HostLabel> {

	/**
	 * Fixed code for this exchange; both ends must agree on it.
	 */
	public int getRequestCode() {
		return 1922;
	}

	public Void readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// No request bytes were written, so none are read and null is the request.
		return null;
	}

	public void writeResponse(HostLabel response, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The label is the entire reply body.
		emitter.emitInfrastructureLabel(dataOutputStream, response);
	}

	public HostLabel readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveInfrastructureLabel(dataInputStream);
	}

	/**
	 * Writes nothing, keeping it in step with readRequest.
	 */
	public void writeRequest(Void request, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

}
