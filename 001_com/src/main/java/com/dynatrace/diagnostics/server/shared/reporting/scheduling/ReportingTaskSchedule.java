/*
 * Binds the generic task schedule to reporting: its parameter is a ReportingTaskParams, its result
 * a StringTaskResult, and its type is the reporting schedule type. The parameter is persisted as a
 * child memento and rebuilt on restore into a fresh ReportingTaskParams, taken from the child
 * named by the params' memento type id. newInstance and createInstanceForCopy both return a new
 * schedule from the no-argument constructor, while cloneParam copies the parameter object through
 * clone().
 */
package com.dynatrace.diagnostics.server.shared.reporting.scheduling;

import com.dynatrace.diagnostics.scheduling.api.StringTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy({ "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class ReportingTaskSchedule extends TaskSchedule<ReportingTaskParams, StringTaskResult> {
	
	public ReportingTaskSchedule() {
		super();
	}
	
	// Same as the no-argument form, plus the executor id handed to setExecutorId.
	public ReportingTaskSchedule(String executorId) {
		super();
		setExecutorId(executorId);
	}

  	/**
  	 * @see com.dynatrace.diagnostics.scheduling.api.TaskSchedule#getType()
  	 */
  	@Override
  	public TaskScheduleInterface.ScheduleType getType() {
  		return TaskScheduleInterface.ScheduleType.reporting;
  	}

	@Override
	public TaskSchedule<ReportingTaskParams, StringTaskResult> newInstance() {
		return new ReportingTaskSchedule();
	}

	@Override
	public void restoreParameterState(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
		// saveParameterState writes nothing when the param is null, so a missing child leaves the
		// current param unchanged.
		MementoInterface child = memento.getChild(ReportingTaskParams.MEMENTO_TYPE_ID);
		if (child == null) {
			return;
		}
		// A new params object is the restore target, so no state carries over from the previous
		// param.
		setParam(objectCache.restoreObjectState(child, new ReportingTaskParams()));
	}

	@Override
	public void saveParameterState(MementoInterface memento, MementoCacheInterface mementoCache) {
		ReportingTaskParams param = getParam();
		if (param == null) {
			return;
		}
		mementoCache.addMementoChild(memento, param);
	}

	@Override
	public ReportingTaskSchedule createInstanceForCopy() {
		return new ReportingTaskSchedule();
	}

	@Override
	public ReportingTaskParams cloneParam() {
		// getParam() must be non-null here because clone() is called on it directly; the cast is
		// needed because clone() returns Object.
		return (ReportingTaskParams)(getParam().clone());
	}

}
