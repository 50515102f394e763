/*
 * Fetches an OnlineLicensingConfig under request code 2512 with no request payload. The server
 * emits the config as a stateful object. The client passes a fresh instance to
 * resolveStatefulObject and keeps whatever object the resolver returns.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.license.OnlineLicensingConfig;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetOnlineLicensingConfigRequestProtocol implements ClientServerRequestProtocol<Void, OnlineLicensingConfig> {
	@Override
	public int getRequestCode() {
		return 2512;
	}

	@Override
	public void writeRequest(final Void request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ProgressInfoInterface progress) throws IOException {
		// No input data
	}

	@Override
	public Void readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress,
			final ClientServerRequestHandlerContext context) throws IOException {
		// writeRequest writes nothing, so nothing is read here and the handler gets null.
		return null;
	}

	@Override
	public void writeResponse(final OnlineLicensingConfig response, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter,
			final ClientServerRequestHandlerContext context) throws IOException {
		emitter.emitStatefulObject(dataOutput, response);
	}

	@Override
	public OnlineLicensingConfig readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progress)
			throws IOException {
		OnlineLicensingConfig config = new OnlineLicensingConfig();
		// The returned reference replaces the local one, so the result is the resolver's object,
		// whether or not it is the instance passed in.
		config = resolver.resolveStatefulObject(dataInput, config);
		return config;
	}
}
