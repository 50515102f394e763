/*
 * Sends an OnlineLicensingConfig under request code 2511 and returns a WriteConfigResult. The
 * config travels as a stateful object, emitted on write and resolved on read. The response is the
 * result's int id, mapped back with WriteConfigResult.byId. Each write method pairs with the read
 * method for the same direction, so a change to one must be mirrored in the other.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.security.WriteConfigResult;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.license.OnlineLicensingConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class SetOnlineLicensingConfigRequestProtocol implements ClientServerRequestProtocol<OnlineLicensingConfig, WriteConfigResult> {

    @Override
	public int getRequestCode() {
		return 2511;
	}

	@Override
	public void writeRequest(OnlineLicensingConfig data, DataOutputInterface output, ClientServerEmitterInterface emitter, ProgressInfoInterface progress_info) throws IOException {
		emitter.emitStatefulObject(output, data);
	}

	@Override
	public OnlineLicensingConfig readRequest(DataInputInterface input, ClientServerResolverInterface resolver, ProgressInfoInterface progress_info, ClientServerRequestHandlerContext handlerContext) throws IOException {
		// A fresh config is handed to the resolver, and the object it returns replaces the local
		// reference. The caller therefore gets whatever the resolver produced, not necessarily the
		// instance that was passed in.
		OnlineLicensingConfig config = new OnlineLicensingConfig();
		config = resolver.resolveStatefulObject(input, config);
		return config;
	}

	@Override
	public void writeResponse(WriteConfigResult data, DataOutputInterface output, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext handlerContext) throws IOException {
		// A single int holding the result id; readResponse reads exactly one int back.
		output.writeInt(data.id());
    }

	@Override
	public WriteConfigResult readResponse(DataInputInterface input, ClientServerResolverInterface resolver, ProgressInfoInterface progress_info) throws IOException {
		return WriteConfigResult.byId(input.readInt());
	}
}
