/*
 * Fetches a list of fixpack descriptions with an empty request. The response is an int count
 * followed by that many fixpacks. emitFixpack writes them and resolveFixpack reads them back one
 * by one in the same order, so the list keeps its order across the wire.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.fixpack;

import com.dynatrace.diagnostics.bootstrap.FixpackInfo;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Request protocol for retrieving FixpackInfos.
 */
public class GetFixpackInfoRequestProtocol implements ClientServerRequestProtocol<Void, List<FixpackInfo>> {

	@Override
	public int getRequestCode() {
		return 1883;
	}

	@Override
	public Void readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// The request has no body, so nothing is read and the handler receives null.
		return null;
	}

	@Override
	public void writeRequest(Void nothing, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter,
			ProgressInfoInterface progressInfo) throws IOException {}

	@Override
	public List<FixpackInfo> readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo) throws IOException {
		// A count of zero gives an empty list, and so does a negative count, since the loop then
		// never runs.
		int count = dataInput.readInt();
		List<FixpackInfo> result = new ArrayList<FixpackInfo>();
		for (int i = 0; i < count; i++) {
			result.add(resolver.resolveFixpack(dataInput));
		}
		return result;
	}

	@Override
	public void writeResponse(List<FixpackInfo> fixpacks, DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// The count is written first so readResponse knows how many fixpacks follow; the flag
		// passed to emitFixpack is the same false used in
		// SyncFixpackInfoRequestProtocol.writeRequest.
		dataOutput.writeInt(fixpacks.size());
		for (FixpackInfo fixpackInfo : fixpacks) {
			emitter.emitFixpack(dataOutput, fixpackInfo, false);
		}
	}
}
