/*
 * Requests conversion of one stored session and returns the resulting session metadata. The
 * request is a single session reference. After resolving it on the reading side, readRequest also
 * starts progress reporting with 100 units on the given progress info. The metadata response is
 * written and read through the SerializationUtil helpers, which the debug baselines protocol also
 * uses, so a change there affects both.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class ConvertSessionRequestProtocol implements ClientServerRequestProtocol<SessionReference, StoredSessionMetaData> {

	@Override
	public int getRequestCode() {
		return 451;
	}

	@Override
	public void writeRequest(SessionReference req, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		csei.emitSessionReference(doi, req);
	}

	@Override
	public SessionReference readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo,
			ClientServerRequestHandlerContext context) throws IOException {
		SessionReference sessionRef = csri.resolveSessionReference(dii);
		// Progress starts only after the reference has been resolved, so a failed read leaves it
		// unstarted. cancellationProgressInfo must be non-null here.
		cancellationProgressInfo.startProgress(100);
		return sessionRef;
	}

	@Override
	public void writeResponse(StoredSessionMetaData resp, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext context)
			throws IOException {
		// The write helper here and the read helper in readResponse must stay symmetric, because
		// they define the whole response layout.
		SerializationUtil.writeSessionMetaDataResponse(doi, csei, resp);
	}

	@Override
	public StoredSessionMetaData readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		return SerializationUtil.readSessionMetaDataRequest(dii, csri);
	}

}
