/*
 * Scheduled-task request that carries the task identifiers to delete. The request identifier is
 * passed in by the caller rather than fixed, and tasks stays null until setTasks is called.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;

import java.util.Collection;
import java.util.UUID;

public class DeleteScheduleRequest extends ScheduledTaskRequest {

	private Collection<? extends TaskIdentifier> tasks = null;
	
	public DeleteScheduleRequest(final UUID requestUuid, final InternalRequestResponseIdentifier irri) {
		super(requestUuid, irri);
	}
	
	public Collection<? extends TaskIdentifier> getTasks() {
		return tasks;
	}
	
	public void setTasks(final Collection<? extends TaskIdentifier> tasks) {
		this.tasks = tasks;
	}
	
}
