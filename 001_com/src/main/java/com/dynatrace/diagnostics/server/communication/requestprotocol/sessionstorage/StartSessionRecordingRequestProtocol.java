/*
 * Sends a request to start a session recording, answered with a session reference. writeRequest
 * emits the reference, name, description, the timestamp flag, a label count with the labels, the
 * recording option as a byte ordinal and the lock flag. readRequest fills an empty
 * StartSessionRecordingRequest in that same order. The response is a presence flag followed by the
 * session reference when one exists, so a null result comes back as null.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestHandlerContext;
import com.dynatrace.diagnostics.server.communication.ClientServerRequestProtocol;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;

import java.io.IOException;
import java.util.HashSet;

public class StartSessionRecordingRequestProtocol implements ClientServerRequestProtocol<StartSessionRecordingRequest, SessionReference> {
	
	public void writeRequest(StartSessionRecordingRequest responseInfo, DataOutputInterface doi, ClientServerEmitterInterface csei, ProgressInfoInterface pii) throws IOException {
		csei.emitSessionReference(doi, responseInfo.sessionReference);
		csei.emitString(doi, responseInfo.sessionName);
		csei.emitString(doi, responseInfo.sessionDesc);
		doi.writeBoolean(responseInfo.appendTimestamp);
		
		if (responseInfo.labels == null) {
			// A null label set is sent as count -1, which sets it apart from an empty set, sent as
			// 0.
			doi.writeInt(-1);
		} else {
			doi.writeInt(responseInfo.labels.size());
			for (String label : responseInfo.labels) {
				csei.emitString(doi, label);
			}
		}
		
		// The option ordinal is narrowed to a byte, which holds only while the enum has fewer than
		// 128 constants. readRequest maps it back with fromOrd.
		doi.writeByte((byte) responseInfo.sessionRecordingOption.ordinal());
		doi.writeBoolean(responseInfo.isSessionLocked);
	}
	

	@Override
	public void writeResponse(SessionReference responseInfo, DataOutputInterface doi, 
			ClientServerEmitterInterface csei, ClientServerRequestHandlerContext crhcomp) throws IOException {
		if (responseInfo != null) {
			doi.writeBoolean(true);
			csei.emitSessionReference(doi, responseInfo);
		} else {
			doi.writeBoolean(false);
		}
	}

	@Override
	public StartSessionRecordingRequest readRequest(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface pii, ClientServerRequestHandlerContext crhcomp) throws IOException {
		StartSessionRecordingRequest requestInfo = new StartSessionRecordingRequest();
		requestInfo.sessionReference = csri.resolveSessionReference(dii);
		requestInfo.sessionName = csri.resolveString(dii);
		requestInfo.sessionDesc = csri.resolveString(dii);
		requestInfo.appendTimestamp = dii.readBoolean();
		

		// Any count of zero or less, including the -1 written for null labels, runs the loop zero
		// times. The rebuilt request therefore always holds a non-null set.
		int labels = dii.readInt();
		requestInfo.labels = new HashSet<>();	
		for (int i = 0; i < labels; i++) {
			requestInfo.labels.add(csri.resolveString(dii));
		}

		requestInfo.sessionRecordingOption = ClientServerConstants.SessionRecordingOption.fromOrd(dii.readByte());
		requestInfo.isSessionLocked = dii.readBoolean();
		return requestInfo;
	}

	@Override
	public SessionReference readResponse(DataInputInterface dii, ClientServerResolverInterface csri, ProgressInfoInterface pii) throws IOException {
		SessionReference response = null;
		boolean hasData = dii.readBoolean();
		if (hasData) {
			response = csri.resolveSessionReference(dii);
		}
		return response;
	}
	
	public int getRequestCode() {
		return 43;
	}
	

}
