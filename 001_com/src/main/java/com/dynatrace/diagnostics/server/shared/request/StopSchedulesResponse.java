package com.dynatrace.diagnostics.server.shared.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Response for {@link StopSchedulesRequest}
 * 
 */
public class StopSchedulesResponse extends ScheduledTaskResponse {
	/**
	 * The names of the schedules that could not be stopped.
	 */
	List<String> failedSchedules = new ArrayList<String>(0);
	
	/**
	 * Class constructor
	 * @param responseType request identifier
	 */
	public StopSchedulesResponse(InternalRequestResponseIdentifier responseType) {
		super(responseType);
	}
	
	/**
	 * Returns the list of schedules that could not be stopped.
	 * This list might be empty.
	 * @return list of schedules that could not be stopped
	 */
	public List<String> getFailedSchedules() {
		// Returns the list itself. It is empty, never null, until setFailedSchedules stores
		// another list, which may be null.
		return failedSchedules;
	}
	
	/**
	 * Sets a list of schedules that could not be stopped.
	 * @param list
	 */
	public void setFailedSchedules(List<String> list) {
		failedSchedules = list;
	}
}
