/*
 * Defines how a client asks the server for installed bundle descriptions and how the reply is
 * encoded, under request code 510. The request is a pair of an optional list of site IDs and a
 * flag named deep description. writeRequest and readRequest must agree on the field order: the
 * flag comes first, then the site list. The response is an array of bundle descriptions; the
 * emitter writes it, and readResponse reads a count followed by that many descriptions.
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
import java.util.List;

public class GetInstalledBundlesRequestProtocol implements
						ClientServerRequestProtocol<Tuple<List<String>, Boolean>, BundleDesc[]> {

	@Override
	public void writeRequest(Tuple<List<String>, Boolean> request,
			DataOutputInterface out, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progress) throws IOException {
		// The flag goes first because readRequest reads the boolean before resolving the site
		// list, so changing the order on one side breaks decoding.
		out.writeBoolean(request.getValue2().booleanValue());
		if (request.getValue1() == null) {
			// A count of -1 marks a null site list, so a receiver can tell it apart from an empty
			// list, which writes 0.
			out.writeInt(-1);
		} else {
			out.writeInt(request.getValue1().size());
			for(String siteID : request.getValue1()) {
				emitter.emitString(out, siteID);
			}
		}
	}

	@Override
	public Tuple<List<String>, Boolean> readRequest(DataInputInterface in,
			ClientServerResolverInterface resolver,
			ProgressInfoInterface progress, ClientServerRequestHandlerContext context)
			throws IOException {
		boolean deepDescription = in.readBoolean();
		List<String> sites = resolver.resolveStrings(in);
		return new Tuple<List<String>, Boolean>(sites, deepDescription);
	}

	@Override
	public void writeResponse(BundleDesc[] bundles, DataOutputInterface out,
			ClientServerEmitterInterface emitter,ClientServerRequestHandlerContext context)
			throws IOException {
		emitter.emitBundleDescriptions(out, bundles);
	}

	@Override
	public BundleDesc[] readResponse(DataInputInterface in,
			ClientServerResolverInterface resolver, ProgressInfoInterface progress)
			throws IOException {
		int size = in.readInt();
		// A negative count such as -1 gives an empty array and the loop does not run; a count of 3
		// allocates three slots and reads three descriptions.
		BundleDesc[] bundles = new BundleDesc[size >= 0 ? size : 0];
		for (int i = 0; i < size; i++) {
			bundles[i] = resolver.resolveBundleDescription(in);
		}
		return bundles;
	}

	@Override
	public int getRequestCode() {
		return 510;
	}
}
