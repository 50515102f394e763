/*
 * Protocol with request code 116 that transfers a ServerLanguageConfig to the server with an empty
 * reply. The config goes out as a stateful object and is read back by filling a newly created
 * ServerLanguageConfig from the stream. Neither response method touches the stream: the server
 * writes nothing and the client returns null.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.interfaces.ServerLanguageConfig;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * For setting the server language configuration
 * 
 */
public class SetServerLanguageConfigurationRequestProtocol implements ClientServerRequestProtocol<ServerLanguageConfig, Void> {
	@Override
	public void writeRequest(ServerLanguageConfig obj, DataOutputInterface dataIO, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		// Writes the config's state in the layout that readRequest resolves.
		emitter.emitStatefulObject(dataIO, obj);
	}

	@Override
	public ServerLanguageConfig readRequest(DataInputInterface dataIO, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext ctx) throws IOException {
		// Creates the target first, because the resolver restores state into an existing object.
		ServerLanguageConfig config = new ServerLanguageConfig();
		resolver.resolveStatefulObject(dataIO, config);
		return config;
	}

	@Override
	public Void readResponse(DataInputInterface dataIO, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		return null;
	}

	/**
	 * Empty on purpose: a Void response has no bytes, and readResponse reads none.
	 */
	@Override
	public void writeResponse(Void result, DataOutputInterface dataIO, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx)
			throws IOException {
	}

	@Override
	public int getRequestCode() {
		return 116;
	}
}
