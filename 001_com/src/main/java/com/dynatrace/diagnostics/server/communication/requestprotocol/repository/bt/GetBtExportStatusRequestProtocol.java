/*
 * Sends an HTTP export configuration for a connection check and gets back a
 * ConnectionStatusResponse. The request starts with a presence flag: false alone stands for a null
 * configuration, and true is followed by the URL, two flags and the user and password strings. The
 * response is written and read whole by the emitter and resolver pair.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository.bt;

import com.dynatrace.diagnostics.core.realtime.export.HttpExportConfig;
import com.dynatrace.diagnostics.global.ConnectionStatusResponse;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetBtExportStatusRequestProtocol implements ClientServerRequestProtocol<HttpExportConfig, ConnectionStatusResponse> {

	@Override
	public int getRequestCode() {
		return 1810;
	}

	@Override
	public void writeRequest(HttpExportConfig requestData, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		// The flag lets the reader recognize a null configuration without attempting any field
		// reads.
		dataOutput.writeBoolean(requestData != null);
		if (requestData != null) {
			emitter.emitString(dataOutput, requestData.getUrl());
			dataOutput.writeBoolean(requestData.isAllowUntrustedSSL());
            dataOutput.writeBoolean(requestData.isUseAuthentication());
            emitter.emitString(dataOutput, requestData.getAuthenticationUser());
            emitter.emitString(dataOutput, requestData.getAuthenticationPassword());
		}
	}

	@Override
	public HttpExportConfig readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
										ClientServerRequestHandlerContext context) throws IOException {
		if (dataInput.readBoolean()) {
			// Java evaluates constructor arguments left to right, so the reads happen in wire
			// order: URL, untrusted-SSL flag, authentication flag, user, password; the arguments
			// must stay in this order to line up with writeRequest.
			return new HttpExportConfig(resolver.resolveString(dataInput), dataInput.readBoolean(), dataInput.readBoolean(),
					resolver.resolveString(dataInput), resolver.resolveString(dataInput));
		}
		// A false flag means nothing else was written, so null is returned without further reads.
		return null;
	}

	@Override
	public void writeResponse(ConnectionStatusResponse responseData, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
							  ClientServerRequestHandlerContext context) throws IOException {
		emitter.emitConnectionStatusResponse(dataOutput, responseData);
	}

	@Override
	public ConnectionStatusResponse readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveConnectionStatusResponse(dataInput);
	}

}
