/*
 * Protocol with request code 107 that sends a ServerConfig to the server and returns a
 * WriteConfigResult. The client emits the config as a stateful object. The server builds a default
 * KeyStoreAwareServerConfig and has the resolver overwrite its state, so the config it hands on is
 * always of that subtype. The response is the result's int id, which the client maps back through
 * WriteConfigResult.byId.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.WriteConfigResult;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.KeyStoreAwareServerConfig;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Protocol for setting server configuration
 * 
 * 
 */
public class SetServerConfigurationRequestProtocol implements ClientServerRequestProtocol<ServerConfig, WriteConfigResult> {

	public void writeRequest(final ServerConfig serverConfig, DataOutputInterface dataOut, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		emitter.emitStatefulObject(dataOut, serverConfig);
	}

	public ServerConfig readRequest(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext ctx) throws IOException {
		// The target is a default KeyStoreAwareServerConfig, so any field the resolver does not
		// set keeps its createDefault value.
		final ServerConfig result = KeyStoreAwareServerConfig.createDefault();
		resolver.resolveStatefulObject(dataIn, result);
		return result;
	}

	public void writeResponse(WriteConfigResult result, DataOutputInterface dataOut, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx)
			throws IOException {
		// Writes exactly one int; readResponse reads exactly one int, so the two stay aligned.
		dataOut.writeInt(result.id());
	}

	public WriteConfigResult readResponse(DataInputInterface dataIn, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		// Turns the id written by writeResponse back into a WriteConfigResult.
		return WriteConfigResult.byId(dataIn.readInt());
	}

	public int getRequestCode() {
		return 107;
	}

}
