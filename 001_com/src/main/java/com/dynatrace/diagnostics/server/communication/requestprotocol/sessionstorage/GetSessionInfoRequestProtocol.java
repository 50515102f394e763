/*
 * Requests the stored metadata for one session. The client sends a single session reference. The
 * server resolves it and answers with that session's metadata. The response is written and read
 * through SerializationUtil's shared session-metadata helpers, so the response format matches that
 * of other protocols that use them.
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

public class GetSessionInfoRequestProtocol implements ClientServerRequestProtocol<SessionReference, StoredSessionMetaData> {

	@Override
	public void writeRequest(SessionReference sessionRef, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ProgressInfoInterface progressInfo) throws IOException {
		// The request body is just the one reference, which readRequest resolves back in a single
		// call.
		emitter.emitSessionReference(dataOutput, sessionRef);
	}

	@Override
	public SessionReference readRequest(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo, ClientServerRequestHandlerContext context) throws IOException {
		return resolver.resolveSessionReference(dataInput);
	}

	@Override
	public void writeResponse(StoredSessionMetaData response, DataOutputInterface dataOutput, ClientServerEmitterInterface emitter, ClientServerRequestHandlerContext context) throws IOException {
		// Writing and reading both go through SerializationUtil, so the pair must stay matched:
		// writeSessionMetaDataResponse on the server and readSessionMetaDataRequest on the client.
		SerializationUtil.writeSessionMetaDataResponse(dataOutput, emitter, response);
	}

	@Override
	public StoredSessionMetaData readResponse(DataInputInterface dataInput, ClientServerResolverInterface resolver, ProgressInfoInterface progressInfo) throws IOException {
		return SerializationUtil.readSessionMetaDataRequest(dataInput, resolver);
	}

	@Override
	public int getRequestCode() {
		return 450;
	}

}
