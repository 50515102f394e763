/*
 * Fetches an InfrastructureHost with a request that has no payload: writeRequest writes nothing
 * and readRequest returns null without reading. The reply is the one host, written by
 * emitInfrastructureHost and decoded by resolveInfrastructureHost. Those calls must keep the same
 * layout so the reading end consumes exactly the bytes written.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHost;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol to read the infrastructure host
 */
public class GetInfrastructureHostRequestProtocol implements ClientServerRequestProtocol<Void, InfrastructureHost> {

	/**
	 * Fixed code for this exchange; both ends must use the same value.
	 */
	public int getRequestCode() {
		return 1921;
	}

	public Void readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// The request is empty, so there is nothing to read and null is returned.
		return null;
	}

	public void writeResponse(InfrastructureHost response, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The host is the whole reply; readResponse decodes it with the matching resolver call.
		emitter.emitInfrastructureHost(dataOutputStream, response);
	}

	public InfrastructureHost readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveInfrastructureHost(dataInputStream);
	}

	/**
	 * Writes no bytes, matching readRequest.
	 */
	public void writeRequest(Void request, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

}
