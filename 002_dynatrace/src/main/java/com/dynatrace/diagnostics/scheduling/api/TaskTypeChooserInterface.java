package com.dynatrace.diagnostics.scheduling.api;

/**
 * A kind of task or monitor the user can choose when creating a schedule.
 */
public interface TaskTypeChooserInterface {

	/** whether the chosen kind runs as a task or as a monitor */
	enum TaskType {
		task, monitor
	}

	String getExecutorId();

	String getLabel();

	String getDescription();

	TaskType getScheduleType();

	/**
	 * @return whether the client offers this kind to the user
	 */
	boolean isClientVisible();
}
