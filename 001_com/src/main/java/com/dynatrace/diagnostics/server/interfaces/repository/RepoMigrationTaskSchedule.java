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
 * Serialized by the client-server factory and excluded from the common serialization factory.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class RepoMigrationTaskSchedule extends TaskSchedule<RepoMigrationConfig, VoidTaskResult> {

	/**
	 * Creates an empty schedule instance.
	 */
	public RepoMigrationTaskSchedule() {
		super();
		
	}
	
	/**
	 * Creates a new schedule instance with the given reference and task executor ID.
	 * 
	 * @param reference schedule reference
	 * @param executorId task executor id
	 */
	public RepoMigrationTaskSchedule(final ScheduleReference reference, final String executorId) {
		super(reference);
		setExecutorId(executorId);
	}
	
	/**
	 * Creates a new schedule instance with the given task executor ID.
	 * 
	 * @param executorId task executor ID
	 */
	public RepoMigrationTaskSchedule (final String executorId) {
		super();
		setExecutorId(executorId);
	}
	
	@Override
	public TaskScheduleInterface.ScheduleType getType() {
		return TaskScheduleInterface.ScheduleType.repositorymigration;
	}

	public TaskSchedule<RepoMigrationConfig, VoidTaskResult> newInstance() {
		return new RepoMigrationTaskSchedule();
	}

	public void restoreParameterState(final MementoInterface paramMemento, final StatefulObjectCacheInterface objectCache) {
		// The parameter is read from the child named by the RepoMigrationConfig memento type id.
		// If that child is absent, the current param is left unchanged.
		final MementoInterface parameterMemento = paramMemento.getChild(new RepoMigrationConfig().getMementoTypeId());
		if (parameterMemento == null) {
			return;
		}
		final RepoMigrationConfig param = objectCache.restoreObjectState(parameterMemento, new RepoMigrationConfig());
		setParam(param);
	}

	public void saveParameterState(final MementoInterface paramMemento, final MementoCacheInterface objectCache) {
		
		final RepoMigrationConfig param = getParam();
		
		// A null param writes no child, which restoreParameterState treats as no parameter.
		if (param == null) {
			return;
		}
		objectCache.addMementoChild(paramMemento, param);
		
	}

	@Override
	public RepoMigrationTaskSchedule createInstanceForCopy() {
		return new RepoMigrationTaskSchedule();
	}

	@Override
	public RepoMigrationConfig cloneParam() {
		// Requires a param to be set; with none the call throws NullPointerException.
		return getParam().clone();
	}

	

}
