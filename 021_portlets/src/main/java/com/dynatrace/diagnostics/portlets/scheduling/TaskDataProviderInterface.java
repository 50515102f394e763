/*
 * Declares the operations a task table's data provider offers: refreshing the task model and
 * running, trying, stopping, adding, editing, deleting, suspending or resuming tasks. It also
 * covers looking up a task's schedule and checking references across task records.
 */
package com.dynatrace.diagnostics.portlets.scheduling;

import com.dynatrace.diagnostics.scheduling.api.TaskIdentifier;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;

import java.util.Collection;
import java.util.List;

public interface TaskDataProviderInterface extends DataProviderInterface {

	/**
	 * Property name for the task model, shared as a constant so that publishers and listeners use
	 * the same key.
	 */
	public static final String PROPERTY_TASK_MODEL = "taskModel";
	
    void 						refreshTasksModel();
    void 						stopTasks(Collection<? extends TaskIdentifier> taskRecords);
	void 						tryTasksNow(Collection<? extends TaskIdentifier> taskRecords);
    void 						runTasksNow(Collection<? extends TaskIdentifier> taskRecords);
    TaskScheduleReference<?, ?> addTask();         
	void 						editTask(TaskIdentifier taskRecord);
    void						deleteTasks(Collection<? extends TaskIdentifier> taskRecord);
	/**
	 * One method serves both directions, and the flag selects which one applies to the whole
	 * collection.
	 */
	void 						suspendResumeTasks(Collection<? extends TaskIdentifier> taskRecord, boolean isSuspend);
    TaskScheduleReference<?, ?> getTaskSchedule(TaskIdentifier taskReference);
 	String 						performReferenceCheck(List<TaskRecord> taskRecords);
	
}
