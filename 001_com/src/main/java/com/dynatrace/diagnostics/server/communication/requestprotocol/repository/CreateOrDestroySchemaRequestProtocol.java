/*
 * Carries a single create-or-destroy command for the schema of the connected repository. The
 * request is one boolean. The response is a success flag followed by a message string. Each read
 * method consumes fields in the same order as its matching write method.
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
import java.util.AbstractMap;
import java.util.Map;

/**
 * Protocol to create or destroy the schema in the connected repository.
 */
public class CreateOrDestroySchemaRequestProtocol implements ClientServerRequestProtocol<Boolean, Map.Entry<Boolean, String>> {

	@Override
	public int getRequestCode() {
		return 205;
	}

	/**
	 * The Boolean request is unboxed for writeBoolean, so null cannot be sent and would throw a
	 * NullPointerException.
	 */
	@Override
	public void writeRequest(final Boolean request, final DataOutputInterface output, final ClientServerEmitterInterface serialization, final ProgressInfoInterface progress)
			throws IOException {
		// write whether this is a create or a destroy request
		output.writeBoolean(request);
	}

	@Override
	public Boolean readRequest(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress, final ClientServerRequestHandlerContext context)
			throws IOException {
		// The primitive read is autoboxed, so the server side always receives a non-null Boolean.
		return input.readBoolean();
	}

	@Override
	public void writeResponse(final Map.Entry<Boolean, String> response, final DataOutputInterface output, final ClientServerEmitterInterface serialization,
			final ClientServerRequestHandlerContext context) throws IOException {
		// response consists of the success state and a message string
		output.writeBoolean(response.getKey());
		// The message follows the flag, which is the order in which readResponse reads them back.
		serialization.emitString(output, response.getValue());
	}

	@Override
	public Map.Entry<Boolean, String> readResponse(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress) throws IOException {
		final boolean success = input.readBoolean();
		final String error = resolver.resolveString(input);
		// The success flag and the message are returned together as a simple map entry, with the
		// flag as key and the message as value.
		return new AbstractMap.SimpleEntry<Boolean, String>(success, error);
	}
}
