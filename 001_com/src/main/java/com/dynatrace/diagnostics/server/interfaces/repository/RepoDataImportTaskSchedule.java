/*
 * Defines a repository import task schedule whose parameter is a RepoDataImportConfig and whose
 * result is a StringTaskResult. The parameter is saved through the memento cache as a child node.
 * It is restored by finding that child by the config's memento type id, and a missing parameter is
 * neither written nor read.
 */
package com.dynatrace.diagnostics.server.interfaces.repository;

import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.StringTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class RepoDataImportTaskSchedule extends TaskSchedule<RepoDataImportConfig, StringTaskResult> {


	public RepoDataImportTaskSchedule() {

	}

	public RepoDataImportTaskSchedule(ScheduleReference reference, String invoker_tenant) {
		super(reference);
		setExecutorId(invoker_tenant);
	}
	
	public RepoDataImportTaskSchedule(String invoker_tenant) {
		this.setExecutorId(invoker_tenant);
	}

	
	/**
	 * get the schedule type
	 * @return ScheduleType
	 */
	@Override
	public TaskScheduleInterface.ScheduleType getType() {
		return TaskScheduleInterface.ScheduleType.repositoryimport;
	}


	@Override
	public TaskSchedule<RepoDataImportConfig, StringTaskResult> newInstance() {
		return new RepoDataImportTaskSchedule();
	}


	@Override
	public void restoreParameterState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A fresh config supplies both the repodataimportconfig child id and the object to restore
		// into, so the restore starts from the full default property set.
		RepoDataImportConfig config = new RepoDataImportConfig();
		MementoInterface childMemento = memento.getChild(config.getMementoTypeId());
		
		// If there is no saved child, the current parameter is left unchanged.
		if(childMemento == null)
			return;
		
		RepoDataImportConfig value = cache.restoreObjectState(childMemento, config);
		this.setParam(value);
	}

	@Override
	public void saveParameterState(MementoInterface memento, MementoCacheInterface cache) {
		RepoDataImportConfig param = this.getParam();
		
		// A schedule with no parameter writes nothing, matching the null check in
		// restoreParameterState.
		if(param == null)
			return;
		
		cache.addMementoChild(memento, param);
	}

	@Override
	public RepoDataImportTaskSchedule createInstanceForCopy() {
		return new RepoDataImportTaskSchedule();
	}

	@Override
	public RepoDataImportConfig cloneParam() {
		// Requires a parameter to be set; the copy is made through RepoDataImportConfig.clone.
		return this.getParam().clone();
	}


}
