package com.dynatrace.diagnostics.server.shared.request;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the response from the server to return multiple schedules that could not be executed
 * 
 * @see RunSchedulesRequest
 *
 */
public class RunSchedulesResponse extends ScheduledTaskResponse {

	/**
	 * Empty by default. Unlike the dump responses, setFailedSchedules accepts null, so the getter
	 * can return null.
	 */
	List<String> failedSchedules = new ArrayList<String>(0);
	
	/**
	 * Constructor
	 * 
	 * @param responseType
	 *            one of {@link InternalRequestResponseIdentifier}
	 */
	public RunSchedulesResponse(InternalRequestResponseIdentifier responseType) {
		super(responseType);
	}
	
	/**
	 * 
	 * @return the schedule ids that could not be executed
	 */
	public List<String> getFailedSchedules() {
		return failedSchedules;
	}
	
	/**
	 * 
	 * @param ids UUIDs of schedules that could not be executed
	 */
	public void setFailedSchedules(List<String> ids) {
		this.failedSchedules = ids;
	}
}
