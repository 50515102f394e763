package com.dynatrace.diagnostics.scheduling.api;

/**
 * An executor a job center offers: its id, label and description, whether it runs tasks or
 * monitors (the ordinal of {@link TaskTypeChooserInterface.TaskType}) and whether the client shows
 * it.
 */
public class ExecutorRecord implements TaskTypeChooserInterface {

	private final String executorId;
	private final String label;
	private final String description;
	private final int scheduleType;
	private final boolean clientVisible;

	public ExecutorRecord(String executorId, String label, String description, int scheduleType, boolean clientVisible) {
		this.executorId = executorId;
		this.label = label;
		this.description = description;
		this.scheduleType = scheduleType;
		this.clientVisible = clientVisible;
	}

	@Override
	public String getExecutorId() {
		return executorId;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public TaskType getScheduleType() {
		return TaskType.values()[scheduleType];
	}

	@Override
	public boolean isClientVisible() {
		return clientVisible;
	}

	@Override
	public String toString() {
		return label;
	}
}
