/*
 * Sends a request to delete system profiles from the repository. The request is a list of strings,
 * serialized by emitStrings and read back by resolveStrings. The response is a single boolean.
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
import java.util.List;

/**
 * Protocol to delete systemprofiles in the repository.
 */
public class DeleteSystemprofileInRepositoryRequestProtocol implements ClientServerRequestProtocol<List<String>, Boolean> {

	@Override
	public int getRequestCode() {
		return 208;
	}

	/**
	 * The list format, including how its length is encoded, is left to emitStrings. readRequest
	 * must use the matching resolveStrings call.
	 */
	@Override
	public void writeRequest(final List<String> request, final DataOutputInterface output, final ClientServerEmitterInterface serialization, final ProgressInfoInterface progress)
			throws IOException {
		// write the strings
		serialization.emitStrings(output, request);
	}

	@Override
	public List<String> readRequest(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress, final ClientServerRequestHandlerContext context)
			throws IOException {
		return resolver.resolveStrings(input);
	}

	/**
	 * The Boolean is unboxed here, so a null response would throw a NullPointerException instead
	 * of being sent.
	 */
	@Override
	public void writeResponse(final Boolean response, final DataOutputInterface output, final ClientServerEmitterInterface serialization, final ClientServerRequestHandlerContext context)
			throws IOException {
		// write the boolean
		output.writeBoolean(response);
	}

	/**
	 * The value read is autoboxed, so the client always receives a non-null Boolean.
	 */
	@Override
	public Boolean readResponse(final DataInputInterface input, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress) throws IOException {
		// read the boolean
		return input.readBoolean();
	}

}
