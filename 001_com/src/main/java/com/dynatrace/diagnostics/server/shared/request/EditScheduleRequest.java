/*
 * Scheduled-task request that targets a single task identifier, chosen by the caller and null
 * until setTask is called.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;

import java.util.UUID;

public class EditScheduleRequest extends ScheduledTaskRequest {

	private TaskIdentifier task = null;
	
	public EditScheduleRequest(final UUID requestUuid, final InternalRequestResponseIdentifier irri) {
		super(requestUuid, irri);
	}
	
	public TaskIdentifier getTask() {
		return task;
	}
	
	public void setTask(final TaskIdentifier task) {
		this.task = task;
	}
	
}
