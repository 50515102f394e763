/*
 * Serializable holder for one application session's status: its name, a configuration revision
 * UUID, and separate manual and continuous recording states, all read and written through plain
 * accessors that do no validation.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

import java.io.Serializable;
import java.util.UUID;

public class ApplicationSessionStatusInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String applicationSessionName = null;
	/**
	 * Starts as a UUID with every bit set rather than null, so the getter returns a non-null value
	 * until a caller stores null.
	 */
	private UUID applicationConfigRevision = new UUID(-1,-1);
	private RecordingState manualRecordingState = RecordingState.notRecording; //manual Purepathcapture
	private RecordingState continuousRecordingState = RecordingState.notRecording; //continuous Purepathcapture
	
	public ApplicationSessionStatusInfo(){
	}
	
	public UUID getApplicationConfigRevision() {
		return applicationConfigRevision;
	}
	public String getApplicationSessionName() {
		return applicationSessionName;
	}
	public void setApplicationConfigRevision(UUID applicationConfigRevision) {
		this.applicationConfigRevision = applicationConfigRevision;
	}
	public void setApplicationSessionName(String applicationSessionName) {
		this.applicationSessionName = applicationSessionName;
	}


	public void setManualRecordingState(RecordingState recordingState) {
		this.manualRecordingState = recordingState;
	}
	public void setContinuousRecordingState(RecordingState recordingState) {
		this.continuousRecordingState = recordingState;
	}

	
	
	
	/**
	 * Returns the value stored by setContinuousRecordingState; callers must use this getter's
	 * exact spelling.
	 */
	public RecordingState getContinupusRecordingState() {
		return continuousRecordingState;
	}
	public RecordingState getManualRecordingState() {
		return manualRecordingState;
	}

	
}
