/*
 * Asks the server to execute a named plugin with string parameters and returns the resulting
 * status. The request is a name followed by a string map. The response is a numeric status code
 * followed by a short message and a full message. Each read method consumes fields in exactly the
 * order its write counterpart emits them.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

import com.dynatrace.diagnostics.pdk.Status;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.Map;

public class ExecuteServerPluginRequestProtocol 
                       implements ClientServerRequestProtocol<Tuple<String, Map<String, String>>, Status> {

	@Override
	public int getRequestCode() {
		return 1690;
	}
	
	@Override
	public void writeRequest(Tuple<String, Map<String, String>> requestData,
			DataOutputInterface dataOutputInterface,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		// The name comes before the parameter map; readRequest resolves them in the same order.
		emitter.emitString(dataOutputInterface, requestData.getValue1());
		emitter.emitStringMap(dataOutputInterface, requestData.getValue2());
	}

	@Override
	public Tuple<String, Map<String, String>> readRequest(
			DataInputInterface dataInputInterface,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		String name = resolver.resolveString(dataInputInterface);
		Map<String,String> parameters = resolver.resolveStringMap(dataInputInterface);
		// The name and the parameter map are returned together as one tuple, with the name as
		// value1.
		return new Tuple<String, Map<String,String>>(name, parameters);
	}

	@Override
	public void writeResponse(Status responseData,
			DataOutputInterface dataOutputInterface,
			ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		
		// The status code travels as its integer code, and readResponse maps it back with
		// Status.getStatusCode, so the numeric codes must agree on both ends.
		dataOutputInterface.writeInt(responseData.getStatusCode().getCode());
		// The short message is written before the full message, and readResponse relies on that
		// order when it builds the Status.
		emitter.emitString(dataOutputInterface, responseData.getShortMessage());
		emitter.emitString(dataOutputInterface, responseData.getMessage());
	}

	@Override
	public Status readResponse(DataInputInterface dataInputInterface,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		Status.StatusCode statusCode = Status.getStatusCode(dataInputInterface.readInt());
		String shorMessage = resolver.resolveString(dataInputInterface);
		String message = resolver.resolveString(dataInputInterface);
		// The arguments are passed in the same order in which the fields were read from the
		// stream.
		return new Status(statusCode, shorMessage, message);
	}

}
