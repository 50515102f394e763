/*
 * Defines a scheduled task of the repository aging type that carries no parameter and produces a
 * VoidTaskResult, so its parameter save, restore and clone hooks do nothing.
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

@Deprecated
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class RepoAgingTaskSchedule extends TaskSchedule<Void, VoidTaskResult> {

	public static final String TASK_ID = "Repository Aging Task";
	
	public RepoAgingTaskSchedule() {

	}

	/**
	 * Binds the schedule to an existing reference through the superclass, then records the tenant
	 * as the executor id.
	 */
	public RepoAgingTaskSchedule(ScheduleReference reference, String invoker_tenant) {
		super(reference);
		setExecutorId(invoker_tenant);
	}
	
	/**
	 * Works like the two-argument form, but without a schedule reference.
	 */
	public RepoAgingTaskSchedule(String invoker_tenant) {
		this.setExecutorId(invoker_tenant);
	}

	
	/**
	 * get the schedule type
	 * @return ScheduleType
	 */
	@Override
	public TaskScheduleInterface.ScheduleType getType() {
		return TaskScheduleInterface.ScheduleType.repositoryaging;
	}


	@Override
	public TaskSchedule<Void, VoidTaskResult> newInstance() {
		// Both this method and createInstanceForCopy return a blank instance from the no-argument
		// constructor, so no executor id or reference is set on it here.
		return new RepoAgingTaskSchedule();
	}


	@Override
	public void restoreParameterState(MementoInterface memento, StatefulObjectCacheInterface cache) {
	}

	@Override
	public void saveParameterState(MementoInterface memento, MementoCacheInterface cache) {
	}

	@Override
	public RepoAgingTaskSchedule createInstanceForCopy() {
		return new RepoAgingTaskSchedule();
	}

	@Override
	public Void cloneParam() {
		// Void has no instances, so null is the only possible parameter copy.
		return null;
	}


}
