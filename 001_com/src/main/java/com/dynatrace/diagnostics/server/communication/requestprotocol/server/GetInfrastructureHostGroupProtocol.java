/*
 * Fetches an InfrastructureHostGroup with an empty request: neither writeRequest nor readRequest
 * touches the stream. The reply is the one host group, written with emitInfrastructureHostGroup
 * and read with resolveInfrastructureHostGroup. That pair must stay symmetric, because the reply
 * is the only payload this exchange puts on the stream.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureHostGroup;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol to read the infrastructure host group
 */
public class GetInfrastructureHostGroupProtocol implements ClientServerRequestProtocol<Void, InfrastructureHostGroup> {

	/**
	 * Fixed code for this exchange; writer and reader must agree on it.
	 */
	public int getRequestCode() {
		return 1913;
	}

	public Void readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// Nothing was sent as the request, so nothing is read and null is the request.
		return null;
	}

	public void writeResponse(InfrastructureHostGroup response, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The host group is the entire reply body.
		emitter.emitInfrastructureHostGroup(dataOutputStream, response);
	}

	public InfrastructureHostGroup readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveInfrastructureHostGroup(dataInputStream);
	}

	/**
	 * Writes nothing, in step with readRequest.
	 */
	public void writeRequest(Void request, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

}
