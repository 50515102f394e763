/*
 * Fetches an InfrastructureSite with a request that carries no arguments: neither writeRequest nor
 * readRequest touches the stream. The reply is the one site, written by emitInfrastructureSite and
 * decoded by resolveInfrastructureSite. That pair must stay symmetric so the reader consumes
 * exactly what the writer produced.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureSite;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol to read the infrastructure site
 */
public class GetInfrastructureSiteProtocol implements ClientServerRequestProtocol<Void, InfrastructureSite> {

	/**
	 * Fixed code for this exchange; both ends must use the same value.
	 */
	public int getRequestCode() {
		return 1923;
	}

	public Void readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// The request has no payload, so nothing is read and null is returned.
		return null;
	}

	public void writeResponse(InfrastructureSite response, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The site is the whole reply; readResponse reads it back with the matching resolver call.
		emitter.emitInfrastructureSite(dataOutputStream, response);
	}

	public InfrastructureSite readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveInfrastructureSite(dataInputStream);
	}

	/**
	 * Writes no bytes, matching readRequest.
	 */
	public void writeRequest(Void request, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

}
