/*
 * Scheduled-task request carrying a list of schedule types and an array of custom schedule match
 * strings. Both setters store the given objects as they are.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CurrentSchedulesRequest extends ScheduledTaskRequest {

	private List<TaskScheduleInterface.ScheduleType> scheduleTypes = null;
	private String[] customScheduleMatchStrings = null;

	public CurrentSchedulesRequest(UUID portletId, InternalRequestResponseIdentifier requestIdentifier) {
		super(portletId, requestIdentifier);
		// The type list starts empty rather than null, though setScheduleTypes can replace it with
		// null. The match-string array starts null.
		this.scheduleTypes = new ArrayList<>(0);
	}

	public List<TaskScheduleInterface.ScheduleType> getScheduleTypes() {
		return scheduleTypes;
	}

	public void setScheduleTypes(List<TaskScheduleInterface.ScheduleType> scheduleTypes) {
		this.scheduleTypes = scheduleTypes;
	}

	public String[] getCustomScheduleMatchStrings() {
		return customScheduleMatchStrings;
	}

	public void setCustomScheduleMatchStrings(String[] customScheduleMatchStrings) {
		this.customScheduleMatchStrings = customScheduleMatchStrings;
	}


}
