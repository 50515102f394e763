/*
 * Describes a scheduled repository-deletion task and reports its schedule type as
 * repositorydeletion. The task carries no parameter: the parameter type is Void, saving and
 * restoring the memento writes and reads nothing, and cloneParam yields null. Fresh instances and
 * copies are both made through the no-argument constructor.
 */
package com.dynatrace.diagnostics.server.interfaces.repository;

import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.VoidTaskResult;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * TaskSchedule for the repository deletion. This class does not have any parameter.
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class RepoDeletionTaskSchedule extends TaskSchedule<Void, VoidTaskResult> {

	/** Performance Warehouse Clean Up Task */
	public static final String TASK_ID = "Performance Warehouse Clean Up Task";

	/**
	 * Used by newInstance and createInstanceForCopy; it leaves the executor id unset.
	 */
	public RepoDeletionTaskSchedule(){
		//dummy
	}

	/**
	 * Binds the schedule to an existing schedule reference, then records which executor runs it.
	 */
	public RepoDeletionTaskSchedule(ScheduleReference scheduleRef, String executorId) {
		super(scheduleRef);
		setExecutorId(executorId);
	}

	/**
	 * Sets only the executor id and passes no schedule reference to the superclass.
	 */
	public RepoDeletionTaskSchedule(String executorId) {
		setExecutorId(executorId);
	}

	@Override
	public TaskScheduleInterface.ScheduleType getType() {
		return TaskScheduleInterface.ScheduleType.repositorydeletion;
	}

	public TaskSchedule<Void, VoidTaskResult> newInstance() {
		return new RepoDeletionTaskSchedule();
	}

	public void restoreParameterState(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
		//no parameters
	}

	public void saveParameterState(MementoInterface memento, MementoCacheInterface memoryCache) {
		//no parameters
	}

	@Override
	public RepoDeletionTaskSchedule createInstanceForCopy() {
		return new RepoDeletionTaskSchedule();
	}

	/**
	 * With no parameter there is nothing to copy, so null stands as the parameter clone.
	 */
	@Override
	public Void cloneParam() {
		return null;
	}



}
