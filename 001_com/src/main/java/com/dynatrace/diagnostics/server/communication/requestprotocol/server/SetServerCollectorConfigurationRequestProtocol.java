/*
 * Protocol with request code 108 that carries a CollectorConfigurations object from client to
 * server and sends nothing back. The sender emits the object as a stateful object. The receiver
 * creates an empty CollectorConfigurations and lets the resolver fill in its state, so the wire
 * format is whatever stateful serialization produces. Both response methods leave the stream
 * alone: the server writes no bytes and the client returns null.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.CollectorConfigurations;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Protocol for setting server collector configurations
 * 
 * 
 */
public class SetServerCollectorConfigurationRequestProtocol implements ClientServerRequestProtocol<CollectorConfigurations, Void> {

	/**
	 * Writes the state in the stateful form that readRequest resolves.
	 */
	public void writeRequest(final CollectorConfigurations configurations, DataOutputInterface dataOut, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		emitter.emitStatefulObject(dataOut, configurations);
	}

	/**
	 * Starts from a new instance because resolveStatefulObject fills an object it is given rather
	 * than creating one.
	 */
	public CollectorConfigurations readRequest(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext ctx) throws IOException {
		CollectorConfigurations result = new CollectorConfigurations();
		resolver.resolveStatefulObject(dataIn, result);
		return result;
	}

	public void writeResponse(Void result, DataOutputInterface dataOut, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx)
			throws IOException {
		// No response.
	}

	/**
	 * Reads nothing, matching the empty writeResponse, and returns null for the Void result.
	 */
	public Void readResponse(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		return null;
	}

	public int getRequestCode() {
		return 108;
	}

}
