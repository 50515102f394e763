/*
 * Sends a list of session references to delete and returns a list of session references. The
 * request and the response use the same encoding: emitSessionReferences on the writing side and
 * resolveSessionReferences on the reading side. Changing either helper therefore changes both
 * directions of this protocol at once.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.List;

public class DeleteSessionsRequestProtocol implements ClientServerRequestProtocol<List<SessionReference>, List<SessionReference>> {

	@Override
	public int getRequestCode() {
		return 27;
	}


	@Override
	public void writeRequest(List<SessionReference> req, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		// Whatever layout emitSessionReferences writes must be exactly what
		// resolveSessionReferences reads in readRequest.
		csei.emitSessionReferences(doi, req);
	}

	@Override
	public List<SessionReference> readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo,
			ClientServerRequestHandlerContext context) throws IOException {
		return csri.resolveSessionReferences(dii);
	}

	
	@Override
	public void writeResponse(List<SessionReference> resp, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext context)
			throws IOException {
		// Uses the same encoding as the request, so readResponse can read it with the same
		// resolver call.
		csei.emitSessionReferences(doi, resp);
	}

	@Override
	public List<SessionReference> readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		return csri.resolveSessionReferences(dii);
	}
}
