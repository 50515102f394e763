/*
 * Carries a query for the integer storage state of one dashboard. The client sends a name and a
 * UUID and the server answers with one int. writeRequest and readRequest must keep the same field
 * order, string then UUID. writeResponse and readResponse must agree on a single int.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;
import java.util.UUID;

/**
 * Request protocol for retrieving the dashboard configuration storage state.
 *
 */
public class GetDashboardConfigurationStorageStateRequestProtocol implements ClientServerRequestProtocol<Tuple<String, UUID>, Integer>{

	@Override
	public int getRequestCode() {
		return 0x0010;
	}

	@Override
	public void writeRequest(Tuple<String, UUID> request, DataOutputInterface output,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// The first tuple value is written before the second. readRequest resolves them in this
		// same order, so changing the order on one side only would misread the stream.
		emitter.emitString(output, request.getValue1());
		emitter.emitUUID(output, request.getValue2());
	}

	@Override
	public Tuple<String, UUID> readRequest(DataInputInterface input, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// The first value is taken as the system profile name and the second as the dashboard
		// portlet id, and both are packed back into a tuple in the order they were written.
		String systemProfileName = resolver.resolveString(input);
		UUID dashboardPortletId = resolver.resolveUUID(input);
		return new Tuple<String, UUID>(systemProfileName, dashboardPortletId);
	}

	@Override
	public void writeResponse(Integer state, DataOutputInterface output, ClientServerEmitterInterface emitter,
		ClientServerRequestHandlerContext context) throws IOException {
		// The Integer is unboxed here, so callers must pass a non-null state. It is written
		// straight to the output rather than through the emitter.
		output.writeInt(state);
	}

	@Override
	public Integer readResponse(DataInputInterface input, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo) throws IOException {
		// Reads back the single int written by writeResponse and boxes it for the caller.
		return Integer.valueOf(input.readInt());
	}
	
}
