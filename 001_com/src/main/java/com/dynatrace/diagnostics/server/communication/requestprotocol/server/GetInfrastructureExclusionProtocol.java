/*
 * Fetches an InfrastructureExclusion with a request that carries no arguments: writeRequest writes
 * nothing and readRequest reads nothing. The reply is the one exclusion, written by
 * emitInfrastructureExclusion and decoded by resolveInfrastructureExclusion. Those two must remain
 * a matching pair so the reader consumes exactly what the writer produced.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureExclusion;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol to read the infrastructure exclusion
 */
public class GetInfrastructureExclusionProtocol implements ClientServerRequestProtocol<Void, InfrastructureExclusion> {

	/**
	 * Fixed code for this exchange; both ends must use the same value.
	 */
	public int getRequestCode() {
		return 1925;
	}

	public Void readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// The request is empty, so nothing is read and null is returned.
		return null;
	}

	public void writeResponse(InfrastructureExclusion response, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The exclusion is the whole reply; readResponse reads it back with the matching resolver
		// call.
		emitter.emitInfrastructureExclusion(dataOutputStream, response);
	}

	public InfrastructureExclusion readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveInfrastructureExclusion(dataInputStream);
	}

	/**
	 * Writes no bytes, matching readRequest.
	 */
	public void writeRequest(Void request, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

}
