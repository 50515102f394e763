package com.dynatrace.diagnostics.server.shared.request;

import java.util.UUID;

/**
 * Class supposed to be instantiated in order to set a schedule on pause.
 * @see DeleteScheduleRequest
 * 
 */
public class SuspendResumeScheduleRequest extends DeleteScheduleRequest {
	
	/**
	 * Package-visible and false by default, so a new request means resume until setSuspend(true)
	 * is called.
	 */
	boolean suspend = false;
	
	/**
	 * Class constructor.
	 * 
	 * @param sessionId user's session ID
	 * @param requestType request type identifier
	 */
	public SuspendResumeScheduleRequest(UUID sessionId,
			InternalRequestResponseIdentifier requestType) {
		super(sessionId, requestType);
	}

	/**
	 * Returns true if the schedule should be on pause
	 * @return true if the schedule should be set on pause
	 */
	public boolean isSuspend() {
		return suspend;
	}
	
	
	/**
	 * Sets the schedule on pause
	 * @param suspend true for pause and false for resume
	 */
	public void setSuspend(boolean suspend) {
		this.suspend = suspend;
	}
}
