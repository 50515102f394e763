/*
 * Fetches an InfrastructureChanges object with an empty request, so neither writeRequest nor
 * readRequest touches the stream. The reply is the one changes object, written with
 * emitInfrastructureChanges and read with resolveInfrastructureChanges. That emit/resolve pair
 * must stay in step, or the reading end will misread the stream.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureChanges;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol to read the infrastructure changes
 */
public class GetInfrastructureChangesRequestProtocol implements ClientServerRequestProtocol<Void, InfrastructureChanges> {

	/**
	 * Fixed code for this exchange; both ends must use the same value.
	 */
	public int getRequestCode() {
		return 1911;
	}

	public Void readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// The request has no payload, so nothing is read and null stands in its place.
		return null;
	}

	public void writeResponse(InfrastructureChanges response, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The changes object is the whole reply; readResponse decodes it with the matching
		// resolver call.
		emitter.emitInfrastructureChanges(dataOutputStream, response);
	}

	public InfrastructureChanges readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveInfrastructureChanges(dataInputStream);
	}

	/**
	 * Writes nothing, in step with readRequest.
	 */
	public void writeRequest(Void request, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

}
