/*
 * Sends a pair of session references to the server and returns PurePath session info. The two
 * references are written and read in a fixed order, the first value then the second, and are
 * rebuilt into a new Tuple. The response goes through the shared SerializationUtil
 * session-metadata helpers. readResponse reads general stored session metadata and returns it cast
 * to PurePathSessionInfo only when its type is purepath.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public class DebugBaselinesRequestProtocol implements ClientServerRequestProtocol<Tuple<SessionReference, SessionReference>, PurePathSessionInfo> {

	@Override
	public int getRequestCode() {
		return 1641;
	}

	@Override
	public void writeRequest(Tuple<SessionReference, SessionReference> req, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		// Order matters: readRequest resolves the first reference into m1 and the second into m2.
		csei.emitSessionReference(doi, req.getValue1());
		csei.emitSessionReference(doi, req.getValue2());
	}

	@Override
	public Tuple<SessionReference, SessionReference> readRequest(DataInputInterface dii, ClientServerResolverInterface csri,
			ProgressInfoInterface cancellationProgressInfo, ClientServerRequestHandlerContext context) throws IOException {
		SessionReference m1 = csri.resolveSessionReference(dii);
		SessionReference m2 = csri.resolveSessionReference(dii);
		// Swapping the two resolve calls above would swap the pair's values without any error.
		return new Tuple<SessionReference, SessionReference>(m1, m2);
	}

	@Override
	public void writeResponse(PurePathSessionInfo resp, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext context)
			throws IOException {
		SerializationUtil.writeSessionMetaDataResponse(doi, csei, resp);
	}

	@Override
	public PurePathSessionInfo readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface cancellationProgressInfo)
			throws IOException {
		StoredSessionMetaData sessionMetaData = SerializationUtil.readSessionMetaDataRequest(dii, csri);
		// With assertions enabled, a non-purepath type fails here. Otherwise the check below
		// returns null instead of attempting the cast.
		assert sessionMetaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath;
		if(sessionMetaData.getType() != SessionMetaDataInterface.StoredSessionType.purepath)
			return null;
		// The type check above means this cast runs only on purepath metadata.
		return (PurePathSessionInfo)sessionMetaData;
	}
}
