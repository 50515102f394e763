/*
 * Carries a bundle synchronization between client and server. The request holds the client's
 * bundle descriptions and its operating system string, written through the emitter and read back
 * through the resolver in that order. The response is one array of bundle descriptions in the same
 * encoding as the request's bundles.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.plugins;

import com.dynatrace.diagnostics.discovery.BundleDesc;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.protocol.BaseClientServerProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

/**
 * Synchronizes the client's bundles with the server's. The tuple holds the client's bundle
 * descriptions (value 1) and the client's operating system (value 2). Response is an array of the
 * bundle descriptions the client is to get from the server.
 */
public class SynchronizeBundlesRequestProtocol implements ClientServerRequestProtocol<Tuple<BundleDesc[], String>, BundleDesc[]> {

	@Override
	public void writeRequest(Tuple<BundleDesc[], String> request, DataOutputInterface out, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		// The bundles go first and the operating system second. readRequest resolves them in this
		// order, so both methods must change together.
		emitter.emitBundleDescriptions(out, request.getValue1());
		emitter.emitString(out, request.getValue2());
	}

	@Override
	public Tuple<BundleDesc[], String> readRequest(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progress,
			ClientServerRequestHandlerContext context) throws IOException {
		BundleDesc[] bundles = resolver.resolveBundleDescriptions(in);
		// The bundles are resolved before the string, which keeps the order writeRequest used.
		return new Tuple<BundleDesc[], String>(bundles, resolver.resolveString(in));
	}

	@Override
	public void writeResponse(BundleDesc[] bundles, DataOutputInterface out, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context)
			throws IOException {
		// This is the same emitter call used for the request's bundles, so readResponse reads the
		// response with the same resolver call.
		emitter.emitBundleDescriptions(out, bundles);
	}

	@Override
	public BundleDesc[] readResponse(DataInputInterface in, ClientServerResolverInterface resolver, ProgressInfoInterface progress) throws IOException {
		return resolver.resolveBundleDescriptions(in);
	}

	@Override
	public int getRequestCode() {
		return BaseClientServerProtocol.REQUEST_SYNCHRONIZE_BUNDLES;
	}
}
