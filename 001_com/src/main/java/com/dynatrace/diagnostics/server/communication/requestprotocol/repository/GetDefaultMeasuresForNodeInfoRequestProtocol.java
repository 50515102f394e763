/*
 * Encodes and decodes a request made of a session reference and a node info; the reply encoding is
 * inherited from the measures base class, since no response method is overridden here.
 * writeRequest emits the session reference and then the node info, and readRequest resolves them
 * in that same order and rebuilds the Tuple, so the two methods must always change together.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.repository;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public class GetDefaultMeasuresForNodeInfoRequestProtocol extends BaseGetMeasuresRequestProtocol<Tuple<SessionReference, NodeInfoInterface>> {
	@Override
	public int getRequestCode() {
		// Request code returned for this protocol; the record-based variant in the same package
		// uses 435 with the same base class, so each code must stay bound to its own field layout.
		return 430;
	}
	
	@Override
	public void writeRequest(Tuple<SessionReference, NodeInfoInterface> request, DataOutputInterface writeHere, ClientServerEmitterInterface emitter, ProgressInfoInterface progress) throws IOException {
		emitter.emitSessionReference(writeHere, request.getValue1());
		// The node info is written with the static emit variant, which pairs with
		// resolveNodeInfoStatically when reading; the two sides must keep using matching variants.
		emitter.emitNodeInfoStatically(writeHere, request.getValue2());
	}
	
	@Override
	public Tuple<SessionReference, NodeInfoInterface> readRequest(DataInputInterface readFrom, ClientServerResolverInterface resolver, ProgressInfoInterface progress, ClientServerRequestHandlerContext context) throws IOException {
		SessionReference sessionReference = resolver.resolveSessionReference(readFrom);
		NodeInfoInterface nodeInfo = resolver.resolveNodeInfoStatically(readFrom);

		return new Tuple<SessionReference, NodeInfoInterface>(sessionReference, nodeInfo);
	}
}
