/*
 * Sends a DashboardConfig to be stored under a system profile name and returns a boolean outcome.
 * The request tuple goes out as the name string followed by the config as a stateful object.
 * readRequest resolves them in the same order into a fresh DashboardConfig. The response is a
 * single boolean written directly to the output.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.dashboard;

import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

/**
 * Request protocol for storing a dashboards configuration object.
 *
 *
 */
public class StoreDashboardConfigurationRequestProtocol implements ClientServerRequestProtocol<Tuple<String, DashboardConfig>, Boolean> {

	@Override
	public int getRequestCode() {
		return 15;
	}

	@Override
	public void writeRequest(Tuple<String, DashboardConfig> request, DataOutputInterface output,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// The name precedes the config on the stream, matching the resolve order in readRequest.
		emitter.emitString(output, request.getValue1());
		emitter.emitStatefulObject(output, request.getValue2());
	}

	@Override
	public Tuple<String, DashboardConfig> readRequest(DataInputInterface input, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		String systemProfileName = resolver.resolveString(input);
		// A new DashboardConfig is filled in place by the resolver, and its return value is
		// ignored, so the tuple holds this same instance.
		DashboardConfig config = new DashboardConfig();
		resolver.resolveStatefulObject(input, config);
		return new Tuple<String, DashboardConfig>(systemProfileName, config);
	}

	@Override
	public void writeResponse(Boolean response, DataOutputInterface output, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		// The Boolean is unboxed here, so the handler must supply a non-null result.
		output.writeBoolean(response);
	}

	@Override
	public Boolean readResponse(DataInputInterface input, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo) throws IOException {
		// Reads the single boolean written by writeResponse and boxes it for the caller.
		return Boolean.valueOf(input.readBoolean());
	}

}
