/*
 * Sends a SessionReference and returns the InfrastructureData for it. The request is a single
 * emitted session reference that readRequest resolves again. The response is one
 * InfrastructureData written with emitInfrastructureDataContainer and read with
 * resolveInfrastructureDataContainer. Each write and its matching read must use the same format,
 * and the class holds no state between calls.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.infrastructure.config.InfrastructureData;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetSessionInfrastructureConfigRequestProtocol implements ClientServerRequestProtocol<SessionReference, InfrastructureData> {
	
	/**
	 * The request body is the session reference alone; no count or flag comes before it.
	 */
	@Override
	public void writeRequest(final SessionReference sessionReference, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface clientServerEmitterInterface, final ProgressInfoInterface progressInfoInterface) throws IOException {
		clientServerEmitterInterface.emitSessionReference(dataOutputInterface, sessionReference);
	}
	
	/**
	 * Reads back the one reference written by writeRequest, in the same form the emitter produced.
	 */
	@Override
	public SessionReference readRequest(final DataInputInterface dataInputInterface, final ClientServerResolverInterface clientServerResolverInterface, final ProgressInfoInterface progressInfoInterface, final ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		return clientServerResolverInterface.resolveSessionReference(dataInputInterface);
	}
	
	/**
	 * The parameter is passed on as it is; its whole layout on the wire is up to the emitter
	 * method.
	 */
	@Override
	public void writeResponse(final InfrastructureData infrastructureDataContainer, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface clientServerEmitterInterface, final ClientServerRequestHandlerContext context) throws IOException {
		clientServerEmitterInterface.emitInfrastructureDataContainer(dataOutputInterface, infrastructureDataContainer);
	}
	
	/**
	 * Reverses writeResponse; this must change together with emitInfrastructureDataContainer.
	 */
	@Override
	public InfrastructureData readResponse(final DataInputInterface dataInputInterface, final ClientServerResolverInterface clientServerResolverInterface, final ProgressInfoInterface progressInfoInterface) throws IOException {
		return clientServerResolverInterface.resolveInfrastructureDataContainer(dataInputInterface);
	}
	
	/**
	 * Constant code for this exchange.
	 */
	@Override
	public int getRequestCode() {
		return 1914;
	}
}
