/*
 * Fetches all user properties. The request has no payload, and the reply is a map from property
 * name to its list of values, encoded by the shared helpers in UserPropertiesRequestProtocol.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.users;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class GetUserPropertiesRequestProtocol extends UserPropertiesRequestProtocol implements ClientServerRequestProtocol<Void, Map<String, List<String>>> {

	public int getRequestCode() {
		return 1710;
	}

	/**
	 * Writes nothing, so readRequest must also read nothing to keep the stream aligned.
	 */
	public void writeRequest(Void object, DataOutputInterface out, ClientServerEmitterInterface cs, ProgressInfoInterface pi) throws IOException {

	}

	/**
	 * Returns null because the request carries no data to decode.
	 */
	public Void readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi, ClientServerRequestHandlerContext ctx) throws IOException {
		return null;
	}

	/**
	 * The map uses the count-prefixed format that writeUserProperties writes and readResponse
	 * reads back.
	 */
	public void writeResponse(Map<String, List<String>> object, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext ctx) throws IOException {
		writeUserProperties(object, out, emitter);
	}

	public Map<String, List<String>> readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface pi) throws IOException {
		return readUserProperties(in, resolver);
	}
}
