/*
 * Sends one bundle description to the server and receives a single boolean in reply, under request
 * code 511. The description is encoded by emitBundleDescription and decoded by
 * resolveBundleDescription. The reply is a bare boolean written and read directly on the stream.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Asks whether the given bundle is a system bundle.
 */
public class IsSystemBundleRequestProtocol implements ClientServerRequestProtocol<BundleDesc, Boolean> {
	
	@Override
	public void writeRequest(BundleDesc request, DataOutputInterface out,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		emitter.emitBundleDescription(out, request);
	}

	@Override
	public BundleDesc readRequest(DataInputInterface in,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context)
			throws IOException {
		return resolver.resolveBundleDescription(in);
	}

	@Override
	public void writeResponse(Boolean b, DataOutputInterface out,
			ClientServerEmitterInterface emitter,ClientServerRequestHandlerContext context)
			throws IOException {
		// Unboxing means the handler must return a non-null Boolean; a null value throws
		// NullPointerException before anything is written.
		out.writeBoolean(b.booleanValue());
	}

	@Override
	public Boolean readResponse(DataInputInterface in,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		// Reads exactly the one boolean that writeResponse writes, with no count or header in
		// front of it.
		return Boolean.valueOf(in.readBoolean());
	}

	@Override
	public int getRequestCode() {
		return 511;
	}
}
