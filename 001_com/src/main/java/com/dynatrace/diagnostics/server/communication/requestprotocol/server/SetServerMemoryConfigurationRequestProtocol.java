/*
 * Protocol with request code 106 that carries a ServerMemoryConfig from client to server without a
 * reply. The request is the object's state: the generic stateful emitter writes it, and the
 * resolver restores it into a new ServerMemoryConfig on the server. No bytes are written for the
 * response, and the client returns null for the Void result.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.interfaces.ServerMemoryConfig;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Protocol for setting server memory configuration
 * 
 * 
 */
public class SetServerMemoryConfigurationRequestProtocol implements ClientServerRequestProtocol<ServerMemoryConfig, Void> {

	public void writeRequest(final ServerMemoryConfig object, DataOutputInterface dataOut, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		emitter.emitStatefulObject(dataOut, object);
	}

	/**
	 * The resolver fills an object it is given, so a fresh ServerMemoryConfig is created, filled
	 * and then returned.
	 */
	public ServerMemoryConfig readRequest(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext ctx) throws IOException {
		final ServerMemoryConfig result = new ServerMemoryConfig();
		resolver.resolveStatefulObject(dataIn, result);
		return result;
	}

	public void writeResponse(Void result, DataOutputInterface dataOut, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx)
			throws IOException {
		// no response
	}

	/**
	 * Matches the empty writeResponse by reading nothing.
	 */
	public Void readResponse(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		return null;
	}

	public int getRequestCode() {
		return 106;
	}

}
