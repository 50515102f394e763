package com.dynatrace.diagnostics.scheduling.api;

import com.dynatrace.diagnostics.sdk.sessions.SessionReference;

import java.util.Map;

/**
 * Chooses the {@link TaskRecord}s a job center hands out. Criteria left unset (null) do not
 * restrict the choice.
 */
public class TaskRecordFilter {

	private SessionReference sessionReference;
	private String[] scheduleIds;
	private TaskScheduleInterface.ScheduleType[] scheduleTypes;
	private String[] customMatchStrings;
	private Map<String, String> taskDetails;

	/** Only tasks of the system profile behind this session. */
	public SessionReference getSessionReference() {
		return sessionReference;
	}

	public void setSessionReference(SessionReference sessionReference) {
		this.sessionReference = sessionReference;
	}

	/** Only tasks of these schedules. */
	public String[] getScheduleIds() {
		return scheduleIds;
	}

	public void setScheduleIds(String[] scheduleIds) {
		this.scheduleIds = scheduleIds;
	}

	/** Only tasks of these kinds. */
	public TaskScheduleInterface.ScheduleType[] getScheduleTypes() {
		return scheduleTypes;
	}

	public void setScheduleTypes(TaskScheduleInterface.ScheduleType[] scheduleTypes) {
		this.scheduleTypes = scheduleTypes;
	}

	/** Texts that custom schedules must match. */
	public String[] getCustomMatchStrings() {
		return customMatchStrings;
	}

	public void setCustomMatchStrings(String[] customMatchStrings) {
		this.customMatchStrings = customMatchStrings;
	}

	/** Only tasks whose details hold all these entries. */
	public Map<String, String> getTaskDetails() {
		return taskDetails;
	}

	public void setTaskDetails(Map<String, String> taskDetails) {
		this.taskDetails = taskDetails;
	}
}
