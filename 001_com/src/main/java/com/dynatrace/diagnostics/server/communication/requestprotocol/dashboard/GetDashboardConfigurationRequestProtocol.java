/*
 * Fetches one dashboard configuration by name. The request is a single string, and the response is
 * an optional DashboardConfig preceded by a presence flag. writeResponse writes the flag and, only
 * when it is true, the stateful object. readResponse reads the flag first, resolves the object
 * only in that case, and otherwise returns null.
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

import java.io.IOException;

public class GetDashboardConfigurationRequestProtocol implements ClientServerRequestProtocol<String, DashboardConfig> {

	@Override
	public int getRequestCode() {
		return 13;
	}

	@Override
	public String readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context)
			throws IOException {
		return resolver.resolveString(dataInput);
	}

	@Override
	public void writeRequest(String dashboardName, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// The name is the whole request body, and readRequest reads it back with resolveString.
		emitter.emitString(dataOutput, dashboardName);
	}

	public void writeResponse(DashboardConfig dashboardConfig, DataOutputInterface dataOutput,
							  ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// A null configuration is encoded as a false flag with nothing after it. The reader can
		// then return null without trying to resolve an object.
		boolean hasDashboardConfig = dashboardConfig != null;
		dataOutput.writeBoolean(hasDashboardConfig);
		if (hasDashboardConfig) {
			emitter.emitStatefulObject(dataOutput, dashboardConfig);
		}
	}

	public DashboardConfig readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		boolean hasDashboardConfig = dataInput.readBoolean();
		// It starts as null so that a false flag gives the caller null.
		DashboardConfig ret = null;
		if (hasDashboardConfig) {
			// The resolver fills the fresh DashboardConfig passed in and returns it typed as that
			// instance's type.
			ret = resolver.resolveStatefulObject(dataInput, new DashboardConfig());
		}
		return ret;
	}
}
