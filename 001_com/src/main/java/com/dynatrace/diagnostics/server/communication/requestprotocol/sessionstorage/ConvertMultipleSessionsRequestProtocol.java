/*
 * Sends a collection of session references for conversion and returns the ones that failed.
 * writeRequest writes an int count followed by each reference, and readRequest hands the stream to
 * resolveSessionReferences, so that resolver must read the same count-then-references layout. The
 * response sends only the failed sessions through emitSessionReferences. readResponse reads an int
 * count and resolves that many single references, adding each to a new result as a failed session.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.ConvertMultipleSessionsResult;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.Collection;

public class ConvertMultipleSessionsRequestProtocol implements ClientServerRequestProtocol<Collection<SessionReference>, ConvertMultipleSessionsResult> {
	@Override
	public int getRequestCode() {
		return 1670;
	}

	@Override
	public void writeRequest(Collection<SessionReference> req, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		// A null collection is sent as a count of 0, so the server sees it the same as an empty
		// one.
		if(req == null) {
			doi.writeInt(0);
		} else {
			doi.writeInt(req.size());
			for(SessionReference sessionRef : req)
				csei.emitSessionReference(doi, sessionRef);
		}
	}

	@Override
	public Collection<SessionReference> readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo,
			ClientServerRequestHandlerContext context) throws IOException {
		return csri.resolveSessionReferences(dii);
	}

	@Override
	public void writeResponse(ConvertMultipleSessionsResult resp, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext context)
			throws IOException {
		// Only the failed sessions are sent. readResponse expects an int count followed by that
		// many references, so emitSessionReferences must write that layout.
		csei.emitSessionReferences(doi, resp.getFailedSessions());
	}

	@Override
	public ConvertMultipleSessionsResult readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		ConvertMultipleSessionsResult retVal = new ConvertMultipleSessionsResult();
		// For example, a count of 2 leads to two resolveSessionReference calls, giving a result
		// with two failed sessions. A count of 0 gives an empty result.
		int failedSessionsSize = dii.readInt();
		for(int i=0; i<failedSessionsSize; ++i) {
			retVal.addFailedSession(csri.resolveSessionReference(dii));
		}
		return retVal;
	}
}
