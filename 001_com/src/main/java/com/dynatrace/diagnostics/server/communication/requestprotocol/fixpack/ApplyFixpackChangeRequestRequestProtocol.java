/*
 * Carries a fixpack change request to the receiving side and brings back a single update result.
 * Every encoding and decoding step is handed to the shared emitter and resolver. writeRequest and
 * readRequest work over the same bytes, as do writeResponse and readResponse, so each pair must
 * stay symmetric when either side changes.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.fixpack;

import com.dynatrace.diagnostics.bootstrap.UpdateResult;
import com.dynatrace.diagnostics.core.fixpack.FixpackChangeRequest;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

/**
 * Request/response protocol for applying a fixpack change request.
 */
public class ApplyFixpackChangeRequestRequestProtocol implements ClientServerRequestProtocol<FixpackChangeRequest, UpdateResult> {

	/**
	 * Each protocol in this package returns a different code (1882, 1883, 1884, 1901, 1902, 1904),
	 * so a new protocol here needs one not yet taken.
	 */
	@Override
	public int getRequestCode() {
		return 1901;
	}

	@Override
	public FixpackChangeRequest readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		// Reads exactly what emitFixpackChangeRequest writes in writeRequest.
		// SyncFixpackInfoRequestProtocol decodes its response with the same resolver call, so both
		// share one wire form for change requests.
		return resolver.resolveFixpackChangeRequest(dataInput);
	}

	@Override
	public void writeRequest(FixpackChangeRequest request, DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		emitter.emitFixpackChangeRequest(dataOutput, request);
	}

	@Override
	public UpdateResult readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver,
			ProgressInfoInterface progressInfo) throws IOException {
		// Decodes what emitUpdateResult writes in writeResponse;
		// ForceFixPackSyncToCollectorsProtocol encodes each of its results the same way.
		return resolver.resolveUpdateResult(dataInput);
	}

	@Override
	public void writeResponse(UpdateResult response, DataOutputInterface dataOutput,
			ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		emitter.emitUpdateResult(dataOutput, response);
	}
}
