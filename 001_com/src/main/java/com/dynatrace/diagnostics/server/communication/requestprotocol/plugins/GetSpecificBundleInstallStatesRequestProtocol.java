/*
 * Encodes a request for the install states of the bundles named by an array of bundle
 * descriptions, under request code 512. The request goes out through emitBundleDescriptions and
 * comes back in through resolveBundleDescriptions. The reply uses the same install-state emitter
 * and resolver pair as the site-based variant, so each side's write and read must match.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class GetSpecificBundleInstallStatesRequestProtocol implements
			ClientServerRequestProtocol<BundleDesc[], BundleInstallState[]> {
	
	public GetSpecificBundleInstallStatesRequestProtocol() {
		
	}
	
	@Override
	public int getRequestCode() {
		return 512;
	}

	@Override
	public void writeRequest(BundleDesc[] request, DataOutputInterface out,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		// The layout of the descriptions is left to the emitter, and readRequest reads it with the
		// matching resolveBundleDescriptions.
		emitter.emitBundleDescriptions(out, request);
	}

	@Override
	public BundleDesc[] readRequest(DataInputInterface in,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context)
			throws IOException {
		return resolver.resolveBundleDescriptions(in);
	}

	@Override
	public void writeResponse(BundleInstallState[] state, DataOutputInterface out,
			ClientServerEmitterInterface emitter,ClientServerRequestHandlerContext context)
			throws IOException {
		// Uses the same install-state encoding as the site-keyed request; the client decodes it in
		// readResponse.
		emitter.emitBundleInstallStates(out, state);
	}

	@Override
	public BundleInstallState[] readResponse(DataInputInterface in,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveBundleInstallStates(in);
	}

}
