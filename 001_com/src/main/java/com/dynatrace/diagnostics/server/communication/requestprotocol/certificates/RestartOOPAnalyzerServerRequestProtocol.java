/*
 * Defines request 2309, whose request and response carry no data in either direction, so the
 * request code is the only thing sent.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.certificates;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request for restarting OOP Analyzer
 *
 */
public class RestartOOPAnalyzerServerRequestProtocol implements ClientServerRequestProtocol<Void, Void> {

	@Override
	public int getRequestCode() {
		return 2309;
	}

	@Override
	public Void readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// Nothing is read from the stream, so the handler receives null as the request.
		return null;
	}

	/**
	 * Writes no bytes, matching readResponse, which reads none.
	 */
	@Override
	public void writeResponse(Void response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
	}

	@Override
	public Void readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// The reply is empty as well, so this always returns null.
		return null;
	}

	/**
	 * Writes nothing, matching readRequest, which consumes no input.
	 */
	@Override
	public void writeRequest(Void request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
	}

}
