/*
 * Retrieves the server's collector debug-flag configuration. Neither request method touches the
 * stream, and readRequest returns null as the Void argument. The handler emits the
 * ServerCollectorDebugFlagsConfig as a stateful object, as it is and with no wrapper type.
 * readResponse resolves the stream into a fresh instance of that same class and clears its dirty
 * state before returning it.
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

public class GetServerDebugFlagConfigurationRequestProtocol implements ClientServerRequestProtocol<Void, ServerCollectorDebugFlagsConfig> {

	@Override
	public void writeRequest(Void data, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// no data to write
	}

	@Override
	public Void readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// no data to read
		return null;
	}

	@Override
	public void writeResponse(ServerCollectorDebugFlagsConfig response, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		emitter.emitStatefulObject(out, response);
	}

	@Override
	public ServerCollectorDebugFlagsConfig readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// A new, empty instance is passed as the target for the resolver to fill, and the
		// resolver's return value is the one that gets used.
		ServerCollectorDebugFlagsConfig response = resolver.resolveStatefulObject(in, new ServerCollectorDebugFlagsConfig());
		// Resets dirty state, so the received copy counts as unmodified until the caller edits it.
		response.setDeepDirty(false);
		return response;
	}

	@Override
	public int getRequestCode() {
		return 117;
	}

}
