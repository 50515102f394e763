/*
 * Fetches the server memory configuration using a Void request. No bytes are exchanged for the
 * request. The response is a single ServerMemoryConfig, emitted as a stateful object without a
 * wrapper. readResponse resolves it into a new instance of the same class and then clears its
 * dirty state before handing it to the caller.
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

public class GetServerMemoryConfigurationRequestProtocol implements ClientServerRequestProtocol<Void, ServerMemoryConfig> {

	/**
	 * Writes nothing; readRequest matches this by reading nothing and returning null.
	 */
	@Override
	public void writeRequest(Void data, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		
	}

	@Override
	public Void readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}

	@Override
	public ServerMemoryConfig readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// A new, empty instance serves as the target the resolver fills from the stream.
		ServerMemoryConfig config = resolver.resolveStatefulObject(in, new ServerMemoryConfig());
		// Reset after reading, so the received config starts out unmodified.
		config.setDeepDirty(false);
		return config;
	}

	@Override
	public void writeResponse(ServerMemoryConfig data, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		emitter.emitStatefulObject(out, data);
	}

	@Override
	public int getRequestCode() {
		return 105;
	}

}
