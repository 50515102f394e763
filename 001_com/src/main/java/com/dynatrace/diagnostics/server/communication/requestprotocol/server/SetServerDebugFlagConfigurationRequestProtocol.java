/*
 * Protocol with request code 118 that sends a ServerCollectorDebugFlagsConfig to the server and
 * expects no reply. The client writes the config through the generic stateful-object emitter. The
 * server creates an empty config and has the resolver restore its state from the stream.
 * writeResponse writes nothing and readResponse reads nothing and returns null, so both sides
 * agree on an empty reply.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.global.configuration.ServerCollectorDebugFlagsConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Protocol for setting server debug flag configuration
 * 
 * 
 */
public class SetServerDebugFlagConfigurationRequestProtocol implements ClientServerRequestProtocol<ServerCollectorDebugFlagsConfig, Void> {

	/**
	 * Emits the debug flag config as a stateful object, which is the form readRequest expects.
	 */
	@Override
	public void writeRequest(final ServerCollectorDebugFlagsConfig debugConfig, DataOutputInterface dataOut, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		emitter.emitStatefulObject(dataOut, debugConfig);
	}

	/**
	 * Resolves into a fresh instance, since resolveStatefulObject fills a given object rather than
	 * returning a new one.
	 */
	@Override
	public ServerCollectorDebugFlagsConfig readRequest(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext ctx) throws IOException {
		final ServerCollectorDebugFlagsConfig result = new ServerCollectorDebugFlagsConfig();
		resolver.resolveStatefulObject(dataIn, result);
		return result;
	}

	@Override
	public void writeResponse(Void result, DataOutputInterface dataOut, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx)
			throws IOException {
		// no response
	}

	/**
	 * Returns null without touching the stream, because writeResponse sends no bytes.
	 */
	@Override
	public Void readResponse(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		return null;
	}

	@Override
	public int getRequestCode() {
		return 118;
	}

}
