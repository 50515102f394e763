package com.dynatrace.diagnostics.scheduling.api.config;

import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;

/**
 * Finds public schedules by their key ids.
 */
public interface TimeTableProvider {

	/**
	 * @return the schedule with the given key id, <code>null</code> if none
	 */
	ScheduleReference getTimeTable(String keyId);
}
