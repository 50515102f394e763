/*
 * Fetches a single name string with an empty request: writeRequest writes nothing and readRequest
 * returns null. The reply is the one string, written by emitString and read back by resolveString.
 * Those two must stay a matching pair, since the string is the only payload this exchange puts on
 * the stream.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Requests the name of this jobcenter.
 */
public class GetJobcenterNameRequestProtocol implements ClientServerRequestProtocol<Void, String> {

	/**
	 * Fixed code for this exchange; both ends must use the same value.
	 */
	public int getRequestCode() {
		return 301;
	}

	/**
	 * Writes no bytes, which is why readRequest reads none.
	 */
	public void writeRequest(Void request, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
	}

	public Void readRequest(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		// Nothing was written for the request, so null is returned without reading.
		return null;
	}

	public void writeResponse(String response, DataOutputInterface dataOutputStream, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// The name is the entire reply body; readResponse decodes it with resolveString.
		emitter.emitString(dataOutputStream, response);
	}

	public String readResponse(DataInputInterface dataInputStream, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		return resolver.resolveString(dataInputStream);
	}
}
