/*
 * Fetches the server configuration with an empty request. The handler copies the ServerConfig into
 * a ClientServerConfig and emits that copy. readResponse resolves the stream into a new
 * ClientServerConfig, so both ends agree on the wire type. readResponse declares
 * ClientServerConfig as its return type, which is narrower than the interface's ServerConfig; Java
 * allows this covariant return on an override.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.ClientServerConfig;
import com.dynatrace.diagnostics.server.shared.ServerConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetServerConfigurationRequestProtocol implements ClientServerRequestProtocol<Void, ServerConfig> {

	@Override
	public void writeRequest(Void data, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		return;
	}

	@Override
	public void writeResponse(ServerConfig response, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// The copy, not the passed object, is what gets serialized, matching the type readResponse
		// resolves into.
		emitter.emitStatefulObject(out, new ClientServerConfig(response));
	}

	@Override
	public Void readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}

	@Override
	public ClientServerConfig readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		ClientServerConfig response = resolver.resolveStatefulObject(in, new ClientServerConfig());
		// Cleared after resolving, so the new object does not start out marked as changed.
		response.setDeepDirty(false);
		return response;
		
	}

	@Override
	public int getRequestCode() {
		return 101;
	}

}
