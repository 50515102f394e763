/*
 * Asks whether the repository is reconnecting; the request carries no data, and the reply is a
 * single boolean written with writeBoolean and read back with readBoolean.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class IsRepositoryInReconnectionRequestProtocol implements ClientServerRequestProtocol<Void, Boolean> {
	@Override
	public int getRequestCode() {
		return 212;
	}
	
	/**
	 * Nothing is written for the request, and readRequest reads nothing and returns null, so both
	 * sides stay aligned on an empty request body.
	 */
	@Override
	public void writeRequest(Void request, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
	}
	
	@Override
	public Void readRequest(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}
	
	@Override
	public void writeResponse(Boolean response, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// The Boolean is unboxed here, so the handler must supply true or false; null throws
		// NullPointerException.
		writeHere.writeBoolean(response);
	}

	@Override
	public Boolean readResponse(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		// The primitive read is boxed into the result, so a successful read never returns null.
		return readFrom.readBoolean();
	}
}
