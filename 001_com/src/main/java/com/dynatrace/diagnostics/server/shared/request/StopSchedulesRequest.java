package com.dynatrace.diagnostics.server.shared.request;

import java.util.HashMap;
import java.util.UUID;

/**
 * Stops schedules execution.
 * 
 */
public class StopSchedulesRequest extends ScheduledTaskRequest {
	/**
	 * Ids of the schedules that shall be stopped and of
	 * their systemprofiles.
	 */
	private HashMap<String,String> scheduleAndSystemprofileIds = new HashMap<String, String>();
	
	/**
	 * Class constructor
	 * 
	 * @param sessionId
	 *            user's session ID
	 * @param requestType
	 *            request identifier
	 */
	public StopSchedulesRequest(UUID sessionId, InternalRequestResponseIdentifier requestType) {
		super(sessionId, requestType);
	}

	/**
	 * Returns the schedules and systemprofile ids
	 * associated with these scheduls.
	 * 
	 * @return map of schedule and systemprofile ids
	 */
	public HashMap<String, String> getScheduleAndSystemprofileIds() {
		// Returns the map itself, not a copy, so entries the caller puts in go into the request.
		return scheduleAndSystemprofileIds;
	}

	/**
	 * Sets the schedule and systemprofile ids
	 * 
	 * @param values
	 */
	public void setScheduleAndSystemprofileIds(HashMap<String, String> values) {
		// Replaces the map without copying it. A null argument is stored and then returned by the
		// getter.
		this.scheduleAndSystemprofileIds = values;
	}
}
