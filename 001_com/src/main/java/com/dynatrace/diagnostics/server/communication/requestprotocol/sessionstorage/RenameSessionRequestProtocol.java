/*
 * Sends a rename-session request between client and server; the answer carries no data.
 * writeRequest emits the session reference, then the new name, then the description. readRequest
 * resolves them in that same order, so any change to one method must be mirrored in the other. The
 * response is Void: writeResponse writes nothing and readResponse reads nothing.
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

public class RenameSessionRequestProtocol implements ClientServerRequestProtocol<RenameSessionRequest, Void> {

	@Override
	public void writeRequest(RenameSessionRequest requestInfo, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface pii) throws IOException {
		// This emit order fixes the wire layout that readRequest resolves field by field.
		csei.emitSessionReference(doi, requestInfo.sessionReference);
		csei.emitString(doi, requestInfo.newName);
		csei.emitString(doi, requestInfo.newDescription);
	}

	@Override
	public RenameSessionRequest readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface pii, ClientServerRequestHandlerContext crhcomp) throws IOException {
		SessionReference sessionReference = csri.resolveSessionReference(dii);
		String newName = csri.resolveString(dii);
		String newDescription = csri.resolveString(dii);
		
		// Progress starts at 100 units only after all three fields have been read, just before the
		// request object is built.
		pii.startProgress(100);
		return new RenameSessionRequest(newName, newDescription, sessionReference);
	}

	@Override
	public void writeResponse(Void responseInfo, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext crhcomp) throws IOException {
	}

	@Override
	public Void readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface pii) throws IOException {
		// No response bytes exist for a Void result, so null is returned without touching the
		// stream.
		return null;
	}

	@Override
	public int getRequestCode() {
		return 35;
	}
}
