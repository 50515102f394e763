/*
 * Queries the repository state, sending no request data and receiving the state back as text.
 * writeResponse emits the state's constant name as a string, and readResponse maps that string
 * back with valueOf, so the wire format depends on the constant names rather than on their order.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetRepositoryStateInfoRequestProtocol implements ClientServerRequestProtocol<Void, RepositoryStateInfo> {
	@Override
	public int getRequestCode() {
		return 206;
	}
	
	/**
	 * The request body is empty on both sides: nothing is written here and readRequest reads
	 * nothing and returns null.
	 */
	@Override
	public void writeRequest(Void request, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
	}
	
	@Override
	public Void readRequest(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}
	
	@Override
	public void writeResponse(RepositoryStateInfo response, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// Because the name is what is sent, renaming a state constant breaks the exchange with
		// peers that still use the old name; a null response fails on name().
		emitter.emitString(writeHere, response.name());
	}

	@Override
	public RepositoryStateInfo readResponse(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		// valueOf throws IllegalArgumentException when the received name matches no constant, for
		// example a state that exists only on the sending side.
		return RepositoryStateInfo.valueOf(resolver.resolveString(readFrom));
	}
}
