/*
 * Fetches one string with an empty request. writeRequest writes nothing and readRequest reads
 * nothing and returns null. The response string is handled by DataIOUtil on both sides rather than
 * by the emitter and resolver, so a change to one response method must be mirrored in the other.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.io.DataIOUtil;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetAdminEmailAddressRequestProtocol implements ClientServerRequestProtocol<Void, String> {
	public int getRequestCode() {
		return 1302;
	}

	/**
	 * No bytes are written, whatever the argument holds.
	 */
	public void writeRequest(Void requestedUpgradeTimeframe, final DataOutputInterface output_if,
							 final ClientServerEmitterInterface emitter, final ProgressInfoInterface progressInfo)
			throws IOException {
	}

	@Override
	public Void readRequest(DataInputInterface input_if, ClientServerResolverInterface resolver,
							ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// Consumes no input, matching the empty request, and always yields null as the request
		// value.
		return null;
	}

	@Override
	public void writeResponse(String email, DataOutputInterface output_if,
							  ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// Written with DataIOUtil.writeString, which readResponse reads back with
		// DataIOUtil.readString.
		DataIOUtil.writeString(output_if, email);
	}

	@Override
	public String readResponse(DataInputInterface input_if, ClientServerResolverInterface resolver,
							   ProgressInfoInterface progressInfo) throws IOException {
		return DataIOUtil.readString(input_if);
	}
}
