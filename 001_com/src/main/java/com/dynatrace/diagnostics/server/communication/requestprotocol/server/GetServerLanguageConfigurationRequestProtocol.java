/*
 * Fetches the server language configuration. The request is empty in both directions, and
 * readRequest returns null as the Void argument. The handler emits the ServerLanguageConfig as a
 * stateful object with no wrapper. readResponse resolves the stream into a fresh
 * ServerLanguageConfig and clears its dirty state, so the caller receives an unmodified copy.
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

public class GetServerLanguageConfigurationRequestProtocol implements ClientServerRequestProtocol<Void, ServerLanguageConfig> {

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
	public void writeResponse(ServerLanguageConfig response, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// Emits the same class that readResponse resolves into, so no conversion happens on either
		// side.
		emitter.emitStatefulObject(out, response);
	}

	@Override
	public ServerLanguageConfig readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// A new, empty ServerLanguageConfig is the target the resolver fills, and the returned
		// object is what the caller gets.
		ServerLanguageConfig response = resolver.resolveStatefulObject(in, new ServerLanguageConfig());
		// Cleared right after resolving, so the received config is not marked as having pending
		// changes.
		response.setDeepDirty(false);
		return response;
	}

	@Override
	public int getRequestCode() {
		return 115;
	}

}
