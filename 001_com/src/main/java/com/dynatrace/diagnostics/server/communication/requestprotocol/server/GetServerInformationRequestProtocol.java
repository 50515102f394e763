/*
 * Obtains the server information object through an empty request. Unlike the stateful-object
 * protocols here, the response goes through dedicated emitter and resolver methods,
 * emitServerInformation and resolveServerInformation. The wire format is therefore owned by those
 * two methods, and they must change together. No dirty-state reset is applied after reading.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.interfaces.ServerInformation;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Gives access to {@link ServerInformation}.
 */
public class GetServerInformationRequestProtocol implements ClientServerRequestProtocol<Void, ServerInformation> {

	@Override
	public int getRequestCode() {
		return 104;
	}

	@Override
	public void writeRequest(Void data, DataOutputInterface out, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		return;
	}

	/**
	 * Nothing was written for the Void request, so nothing is read and null is returned.
	 */
	@Override
	public Void readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		return null;
	}

	@Override
	public ServerInformation readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// Returns the resolver's result directly, with no post-processing.
		return resolver.resolveServerInformation(in);
	}

	@Override
	public void writeResponse(ServerInformation response, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// The emitter alone decides the layout here, so this must stay paired with
		// resolveServerInformation on the reading side.
		emitter.emitServerInformation(out, response);
	}

}
