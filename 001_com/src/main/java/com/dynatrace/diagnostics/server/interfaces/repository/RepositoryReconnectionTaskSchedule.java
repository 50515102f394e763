/*
 * Describes a schedulable task for the repository connection check, with a Void parameter and a
 * VoidTaskResult. Since there is no parameter, the copying, cloning and memento methods carry no
 * parameter data. Each instance holds only the executor id and, optionally, a schedule reference
 * passed to the base class.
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

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class RepositoryReconnectionTaskSchedule extends TaskSchedule<Void, VoidTaskResult> 
{
	
	/**
	 * Public constant identifier for this kind of task.
	 */
	public static final String TASK_ID = "Repository Connection Check Task";
	
	/**
	 * No-argument constructor, which newInstance and createInstanceForCopy both use; the executor
	 * id is left unset here.
	 */
	public RepositoryReconnectionTaskSchedule()
	{
	}
	
	public RepositoryReconnectionTaskSchedule(ScheduleReference scheduleReference, String executorId)
	{
		// The schedule reference goes to the base class before the executor id is set on top of
		// it.
		super(scheduleReference);
		this.setExecutorId(executorId);
	}
	
	public RepositoryReconnectionTaskSchedule(String executorId)
	{
		// Sets only the executor id; the schedule reference stays at the base class default.
		this.setExecutorId(executorId);
	}
	
	@Override
	public TaskScheduleInterface.ScheduleType getType()
	{
		return TaskScheduleInterface.ScheduleType.repositorycheckconnection;
	}
	
	public TaskSchedule<Void, VoidTaskResult> newInstance()
	{
		return new RepositoryReconnectionTaskSchedule();
	}
	
	/**
	 * Empty, because a Void parameter has no state to restore from the memento.
	 */
	public void restoreParameterState(MementoInterface parent,
			StatefulObjectCacheInterface statefulObjectCache)
	{
	}
	
	/**
	 * Empty, because a Void parameter has no state to write into the memento.
	 */
	public void saveParameterState(MementoInterface parent,
			MementoCacheInterface mementoCache)
	{
	}
	
	@Override
	protected RepositoryReconnectionTaskSchedule createInstanceForCopy()
	{
		return new RepositoryReconnectionTaskSchedule();
	}
	
	@Override
	public Void cloneParam()
	{
		// Returns null, since the only value a Void parameter can hold is null.
		return null;
	}
	
}
