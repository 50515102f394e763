/*
 * Encodes a request for the install states of bundles, keyed by a list of strings, under request
 * code 513. The string list and the state array are both written by emitter methods and read back
 * by the matching resolver methods, so each write/read pair must stay in step.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

import com.dynatrace.diagnostics.discovery.BundleInstallState;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.List;

public class GetSiteBundleInstallStatesRequestProtocol implements
			ClientServerRequestProtocol<List<String>, BundleInstallState[]> {
	
	public GetSiteBundleInstallStatesRequestProtocol() {
		
	}
	
	@Override
	public int getRequestCode() {
		return 513;
	}

	@Override
	public void writeRequest(List<String> request, DataOutputInterface out,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progress)
			throws IOException {
		// The emitter alone decides how the list is laid out, so readRequest has to use the
		// matching resolveStrings call.
		emitter.emitStrings(out, request);
	}

	@Override
	public List<String> readRequest(DataInputInterface in,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context)
			throws IOException {
		return resolver.resolveStrings(in);
	}

	@Override
	public void writeResponse(BundleInstallState[] state, DataOutputInterface out,
			ClientServerEmitterInterface emitter,ClientServerRequestHandlerContext context)
			throws IOException {
		// The array layout belongs to emitBundleInstallStates; readResponse reads it back with
		// resolveBundleInstallStates, and the two must change together.
		emitter.emitBundleInstallStates(out, state);
	}

	@Override
	public BundleInstallState[] readResponse(DataInputInterface in,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		return resolver.resolveBundleInstallStates(in);
	}

}
