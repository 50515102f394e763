/*
 * Sends a request to stop a session recording. The request is just the session reference, and the
 * response is the resulting PurePathSessionInfo or null. Both response methods use a boolean
 * presence flag, so a null result is sent as false alone and read back as null. The session info
 * is emitted and resolved with the static variants of the emitter and resolver calls, which must
 * match each other.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.shared.util.StopSessionRecordingRequestInfo;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;

public class StopSessionRecordingRequestProtocol implements ClientServerRequestProtocol<StopSessionRecordingRequestInfo, PurePathSessionInfo> {
	
	public void writeRequest(StopSessionRecordingRequestInfo requestInfo, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface pii) throws IOException {
		csei.emitSessionReference(doi, requestInfo.getSessionReference());
	}

	public StopSessionRecordingRequestInfo readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface pii, ClientServerRequestHandlerContext crhcomp) throws IOException {
		SessionReference sessionReference = csri.resolveSessionReference(dii);
		return new StopSessionRecordingRequestInfo(sessionReference);
	}

	public int getRequestCode() {
		return 44;
	}

	public void writeResponse(PurePathSessionInfo responseInfo, DataOutputInterface doi, ClientServerEmitterInterface csei, ClientServerRequestHandlerContext crhcomp) throws IOException {
		// The flag is always written, and the info follows only when it is non-null; readResponse
		// relies on this order.
		doi.writeBoolean(responseInfo != null);
		if (responseInfo != null) {
			csei.emitSessionInfoStatically(doi, responseInfo);
		}
	}

	public PurePathSessionInfo readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface pii) throws IOException {
		PurePathSessionInfo sessionInfo = null;
		// On false nothing else is read and null is returned. On true, the static resolver reads
		// the info that writeResponse emitted.
		boolean sessionInfoAvailable = dii.readBoolean();
		if (sessionInfoAvailable) {
			sessionInfo = csri.resolveSessionInfoStatically(dii);
		}
		return sessionInfo;
	}
}
