/*
 * Scheduled-task response returning a collection of task records. The collection is null until
 * setCurrentJobRecords stores the one it is given.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.scheduling.api.TaskRecord;

import java.util.Collection;

public class CurrentSchedulesResponse extends ScheduledTaskResponse {

	private Collection<TaskRecord> currentJobRecords = null;

	public CurrentSchedulesResponse(InternalRequestResponseIdentifier requestIdentifier) {
		super(requestIdentifier);
	}

	public Collection<TaskRecord> getCurrentJobRecords() {
		return currentJobRecords;
	}

	public void setCurrentJobRecords(Collection<TaskRecord> currentJobRecords) {
		this.currentJobRecords = currentJobRecords;
	}
}
