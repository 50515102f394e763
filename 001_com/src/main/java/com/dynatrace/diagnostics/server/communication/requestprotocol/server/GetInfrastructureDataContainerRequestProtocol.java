/*
 * Fetches an InfrastructureData object with an empty request: writeRequest writes no bytes and
 * readRequest returns null. The reply is written with emitInfrastructureDataContainer and read
 * with resolveInfrastructureDataContainer. Both calls must encode and decode the same layout,
 * since the reply is the only thing on the stream for this exchange.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureData;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol to read the infrastructure data
 */
public class GetInfrastructureDataContainerRequestProtocol implements ClientServerRequestProtocol<Void, InfrastructureData> {

	/**
	 * Fixed code for this exchange; both ends must agree on it.
	 */
	public int getRequestCode() {
		return 1910;
	}

	public Void readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// No request bytes exist to read, so null is the request.
		return null;
	}

	public void writeResponse(InfrastructureData response, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The data object is the entire reply body.
		emitter.emitInfrastructureDataContainer(dataOutputStream, response);
	}

	public InfrastructureData readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveInfrastructureDataContainer(dataInputStream);
	}

	/**
	 * Writes nothing, so that readRequest, which reads nothing, stays in step.
	 */
	public void writeRequest(Void request, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

}
