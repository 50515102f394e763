/*
 * Asks the server to re-analyze one stored session with a given exec path selector and returns the
 * refreshed PurePath session info. The request is the session reference followed by the selector,
 * read back in the same order into a tuple. The response is written and read through
 * SerializationUtil's shared session-metadata helpers. The client keeps the result only if its
 * type is purepath.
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
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;

import java.io.IOException;

public class ReAnalyzeSessionRequestProtocol implements ClientServerRequestProtocol<Tuple<SessionReference, DefaultExecPathSelector>, PurePathSessionInfo> {

	@Override
	public void writeRequest(Tuple<SessionReference, DefaultExecPathSelector> request, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// The reference must be written before the selector, because readRequest resolves them in
		// that order.
		emitter.emitSessionReference(dataOutput, request.getValue1());
		emitter.emitExecPathSelector(dataOutput, request.getValue2());
	}

	@Override
	public Tuple<SessionReference, DefaultExecPathSelector> readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		SessionReference sessionReference = resolver.resolveSessionReference(dataInput);
		// The resolved selector becomes the second tuple value, matching the order of
		// writeRequest.
		DefaultExecPathSelector aps = resolver.resolveExecPathSelector(dataInput);
		return new Tuple<SessionReference, DefaultExecPathSelector>(sessionReference, aps);
	}

	@Override
	public void writeResponse(PurePathSessionInfo response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// Uses the same shared metadata writer as the other session protocols, so readResponse
		// must use the matching SerializationUtil reader.
		SerializationUtil.writeSessionMetaDataResponse(dataOutput, emitter, response);
	}

	@Override
	public PurePathSessionInfo readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		// Unlike the multi-session protocol, this one does no null check before calling getType on
		// the result.
		StoredSessionMetaData metaData = SerializationUtil.readSessionMetaDataRequest(dataInput, resolver);
		// With assertions enabled, a non-purepath result fails here. Otherwise the following check
		// returns null for it rather than casting.
		assert metaData.getType() == SessionMetaDataInterface.StoredSessionType.purepath;
		if (metaData.getType() != SessionMetaDataInterface.StoredSessionType.purepath) {
			return null;
		} else {
			return (PurePathSessionInfo) metaData;
		}
	}

	@Override
	public int getRequestCode() {
		return 452;
	}

}
