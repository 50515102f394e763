/*
 * A mutable holder for a start-recording request: session reference, name, description, labels,
 * recording option, lock flag and a timestamp-append flag. The full constructor sets every field
 * on the sending side. The empty constructor lets StartSessionRecordingRequestProtocol.readRequest
 * create the object first and then fill the public fields one by one as it reads them.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.sessionstorage;

import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Set;

public class StartSessionRecordingRequest {
	
	public SessionReference sessionReference;
	public String sessionName;
	public String sessionDesc;
	public boolean appendTimestamp;
	public Set<String> labels;
	public ClientServerConstants.SessionRecordingOption sessionRecordingOption;
	public boolean isSessionLocked;


	public StartSessionRecordingRequest(SessionReference sessionReference, String sessionName, String sessionDesc,
			Set<String> labels, ClientServerConstants.SessionRecordingOption sessionRecordingOption, boolean isSessionLocked,
			boolean appendTimestamp) {

		this.sessionReference = sessionReference;
		this.sessionName = sessionName;
		this.sessionDesc = sessionDesc;
		this.labels = labels;
		this.sessionRecordingOption = sessionRecordingOption;
		this.isSessionLocked = isSessionLocked;
		this.appendTimestamp = appendTimestamp;
	}

	public StartSessionRecordingRequest() {
	}
}
