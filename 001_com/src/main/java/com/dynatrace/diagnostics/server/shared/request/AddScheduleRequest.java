/*
 * Scheduled-task request carrying one task schedule reference, null until setTask is called. The
 * wildcard type arguments let it hold a schedule with any parameter and result types.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;

import java.util.UUID;

public class AddScheduleRequest extends ScheduledTaskRequest {

	private TaskScheduleReference<?, ?> task = null;

	public AddScheduleRequest(UUID portletId, InternalRequestResponseIdentifier requestIdentifier) {
		super(portletId, requestIdentifier);
	}

	public TaskScheduleReference<?, ?> getTask() {
		return task;
	}

	public void setTask(TaskScheduleReference<?, ?> task) {
		this.task = task;
	}
}
