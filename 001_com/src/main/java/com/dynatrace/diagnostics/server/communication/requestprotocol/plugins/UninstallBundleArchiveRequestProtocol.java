/*
 * Asks the server to remove an archived bundle, under request code 503, and returns a boolean
 * result. The request is a bundle description followed by a flag that readRequest names
 * restartAllowed. writeRequest and readRequest must keep this order. The reply is a single boolean
 * written and read directly.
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
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

/**
 * Remove an archived bundle (given the bundle-description) from server.
 */
public class UninstallBundleArchiveRequestProtocol implements
			ClientServerRequestProtocol<Tuple<BundleDesc, Boolean>, Boolean> {

	@Override
	public int getRequestCode() {
		return 503;
	}

	@Override
	public void writeRequest(Tuple<BundleDesc, Boolean> request, DataOutputInterface out, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		
		// The description goes first, because readRequest resolves it before reading the flag.
		emitter.emitBundleDescription(out, request.getValue1());
		// A null flag in the tuple throws NullPointerException when unboxed, after the description
		// has already been written.
		out.writeBoolean(request.getValue2().booleanValue());
	}

	@Override
	public Tuple<BundleDesc, Boolean> readRequest(DataInputInterface in, ClientServerResolverInterface resolver,
			ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
		
		BundleDesc bd = resolver.resolveBundleDescription(in);
		boolean restartAllowed = in.readBoolean();
		
		// Autoboxes the flag back into a Boolean, so the server always sees a non-null value.
		return new Tuple<BundleDesc, Boolean>(bd, restartAllowed);
	}

	@Override
	public void writeResponse(Boolean result, DataOutputInterface out, ClientServerEmitterInterface emitter,
			ClientServerRequestHandlerContext context) throws IOException {
		
		// The result must be non-null, because unboxing a null throws before anything is written.
		out.writeBoolean(result.booleanValue());
	}

	@Override
	public Boolean readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		
		return Boolean.valueOf(in.readBoolean());
	}
}
