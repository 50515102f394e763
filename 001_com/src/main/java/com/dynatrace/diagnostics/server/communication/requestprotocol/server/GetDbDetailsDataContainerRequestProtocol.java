/*
 * Fetches a DbDetailsDataContainer with a request that carries no arguments: writeRequest writes
 * nothing and readRequest reads nothing. The reply is the one container, written with
 * emitDbDetailsDataContainer and read back with resolveDbDetailsDataContainer. Those two calls
 * must stay a matching pair, since the reading end has to consume exactly the bytes the writing
 * end produced.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.db.config.DbDetailsDataContainer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request protocol to read the database details data container
 */
public class GetDbDetailsDataContainerRequestProtocol implements ClientServerRequestProtocol<Void, DbDetailsDataContainer> {

	/**
	 * Fixed code for this exchange; both ends must use the same value.
	 */
	public int getRequestCode() {
		return 2007;
	}

	public Void readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// writeRequest sent no payload, so nothing is read and null is the whole request.
		return null;
	}

	public void writeResponse(DbDetailsDataContainer response, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The container is the entire reply body; readResponse decodes it with the matching
		// resolver call.
		emitter.emitDbDetailsDataContainer(dataOutputStream, response);
	}

	public DbDetailsDataContainer readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveDbDetailsDataContainer(dataInputStream);
	}

	/**
	 * Writes no bytes, which keeps it in step with readRequest.
	 */
	public void writeRequest(Void request, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

}
