/*
 * Fetches an InfrastructureAlert with a request that has no payload: writeRequest writes nothing
 * and readRequest returns null without reading. The reply is the one alert, written by
 * emitInfrastructureAlert and decoded by resolveInfrastructureAlert. These two calls must stay
 * symmetric so the reader consumes exactly what was written.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureAlert;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol to read the infrastructure alert
 */
public class GetInfrastructureAlertProtocol implements ClientServerRequestProtocol<Void, InfrastructureAlert> {

	/**
	 * Fixed code for this exchange; both ends must agree on it.
	 */
	public int getRequestCode() {
		return 1924;
	}

	public Void readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// Nothing was written for the request, so nothing is read and null is returned.
		return null;
	}

	public void writeResponse(InfrastructureAlert response, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The alert is the entire reply body.
		emitter.emitInfrastructureAlert(dataOutputStream, response);
	}

	public InfrastructureAlert readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveInfrastructureAlert(dataInputStream);
	}

	/**
	 * Writes no bytes, matching readRequest, which reads none.
	 */
	public void writeRequest(Void request, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

}
