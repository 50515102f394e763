/*
 * Asks for session references filtered by a session type and a stored-session type, either of
 * which may be absent, and gets back a list of SessionReference. The request is encoded by hand as
 * two ints in a fixed order: the session type first, then the stored type. Each int is the enum
 * ordinal, or -1 for null. readRequest reads the two ints in the same order and builds a
 * GetSessionReferencesRequestData from them. The response list is emitted and resolved by the
 * serializer methods.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.server;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.request.GetSessionReferencesRequestData;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.List;

public class GetSessionReferencesRequestProtocol implements ClientServerRequestProtocol<GetSessionReferencesRequestData, List<SessionReference>> {
	
	@Override
	public void writeRequest(final GetSessionReferencesRequestData request, final DataOutputInterface dataOutput, final ClientServerEmitterInterface emitter, final ProgressInfoInterface progressInfo) throws IOException {
		
		// -1 stands for no session type; enum ordinals start at 0, so -1 cannot clash with a real
		// value.
		if (request.getSessionType() == null) {
			dataOutput.writeInt(-1);
		} else {
			// Example: a SessionType whose ordinal is 2 goes out as the int 2, and readRequest
			// passes 2 to SessionType.fromOrd.
			dataOutput.writeInt(request.getSessionType().ordinal());
		}
		// Written second, after the session type; readRequest depends on this order.
		if (request.getStoredSessionType() == null) {
			dataOutput.writeInt(-1);
		} else {
			dataOutput.writeInt(request.getStoredSessionType().ordinal());
		}
	}
	
	@Override
	public GetSessionReferencesRequestData readRequest(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progressInfo, final ClientServerRequestHandlerContext clientServerRequestHandlerContext) throws IOException {
		int sessionTypeOrd = dataInput.readInt();
		SessionType sessionType = null;
		// Only -1 counts as absent; any other int, including one with no matching constant, goes
		// to fromOrd.
		if (sessionTypeOrd != -1) {
			sessionType = SessionType.fromOrd(sessionTypeOrd);
		}
		
		// Second int, read after the session type in the order writeRequest wrote them.
		int storedSessionTypeOrd = dataInput.readInt();
		SessionMetaDataInterface.StoredSessionType storedSessionType = null;
		if (storedSessionTypeOrd != -1) {
			storedSessionType = SessionMetaDataInterface.StoredSessionType.fromOrd(storedSessionTypeOrd);
		}
		
		// Either field may be null here when the sender wrote -1 for it.
		return new GetSessionReferencesRequestData(sessionType, storedSessionType);
	}
	
	@Override
	public List<SessionReference> readResponse(final DataInputInterface dataInput, final ClientServerResolverInterface resolver, final ProgressInfoInterface progressInfo) throws IOException {
		return resolver.resolveSessionReferences(dataInput);
	}
	
	/**
	 * The whole list, including its length, is encoded by emitSessionReferences, and readResponse
	 * reads it back with resolveSessionReferences.
	 */
	@Override
	public void writeResponse(final List<SessionReference> sessionReferences, final DataOutputInterface dataOutputInterface, final ClientServerEmitterInterface emitter, final ClientServerRequestHandlerContext context) throws IOException {
		emitter.emitSessionReferences(dataOutputInterface, sessionReferences);
	}
	
	/**
	 * Fixed code for this request.
	 */
	@Override
	public int getRequestCode() {
		return 21;
	}
}
