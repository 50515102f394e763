/*
 * Sends a SessionReference from the caller to the handler and returns a DbDetailsDataContainer.
 * Each direction is a matched pair: writeRequest emits the reference and readRequest resolves it,
 * while writeResponse emits the container and readResponse resolves it. A change to one side of a
 * pair has to be made on the other as well. The class has no fields, so one instance can serve any
 * number of calls.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.db.config.DbDetailsDataContainer;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetSessionDbDetailsConfigRequestProtocol implements ClientServerRequestProtocol<SessionReference, DbDetailsDataContainer> {
	
	/**
	 * Emits only the session reference and nothing else, so readRequest has exactly one reference
	 * to read.
	 */
	@Override
	public void writeRequest(final SessionReference sessionReference, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface clientServerEmitterInterface, final ProgressInfoInterface progressInfoInterface) throws IOException {
		clientServerEmitterInterface.emitSessionReference(dataOutputInterface, sessionReference);
	}
	
	/**
	 * Counterpart of writeRequest; the handler receives the reference that the resolver rebuilds
	 * from the stream.
	 */
	@Override
	public SessionReference readRequest(final DataInputInterface dataInputInterface, final ClientServerResolverInterface clientServerResolverInterface, final ProgressInfoInterface progressInfoInterface, final ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		return clientServerResolverInterface.resolveSessionReference(dataInputInterface);
	}
	
	/**
	 * The container goes through emitDbDetailsDataContainer, whose output readResponse expects to
	 * read with resolveDbDetailsDataContainer.
	 */
	@Override
	public void writeResponse(final DbDetailsDataContainer dbDetailsDataContainer, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface clientServerEmitterInterface, final ClientServerRequestHandlerContext context) throws IOException {
		clientServerEmitterInterface.emitDbDetailsDataContainer(dataOutputInterface, dbDetailsDataContainer);
	}
	
	/**
	 * Mirror of writeResponse; it reads the single container that the handler wrote.
	 */
	@Override
	public DbDetailsDataContainer readResponse(final DataInputInterface dataInputInterface, final ClientServerResolverInterface clientServerResolverInterface, final ProgressInfoInterface progressInfoInterface) throws IOException {
		return clientServerResolverInterface.resolveDbDetailsDataContainer(dataInputInterface);
	}
	
	/**
	 * Fixed request code, the same value on every call.
	 */
	@Override public int getRequestCode() { return 2006; }
}
