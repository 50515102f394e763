/*
 * Schedules the dashboard report as a reporting-type task whose parameter is a
 * ReportingTaskParams. saveParameterState stores the parameter as a child memento, and
 * restoreParameterState finds that child by the ReportingTaskParams type id and restores it into a
 * fresh instance before setting it as the parameter. newInstance and createInstanceForCopy both
 * return empty schedules, and cloneParam gives a copy whose descriptor list is separate from the
 * original.
 */
package com.dynatrace.diagnostics.server.shared.reporting.job;

import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.VoidTaskResult;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Implementation of {@link TaskSchedule} for the scheduled dashboard report.
 *
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class ReportingTaskSchedule extends TaskSchedule<ReportingTaskParams, VoidTaskResult> {

	private static final long serialVersionUID = 1L;

	public ReportingTaskSchedule() {
		super();
	}
	
	public ReportingTaskSchedule(String executorId) {
		this.setExecutorId(executorId);
	}
	
	@Override
	public TaskScheduleInterface.ScheduleType getType() {
		return TaskScheduleInterface.ScheduleType.reporting;
	}

	
	@Override
	public TaskSchedule<ReportingTaskParams, VoidTaskResult> newInstance() {
		return new ReportingTaskSchedule();
	}
	
	@Override
	public void restoreParameterState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
		// restore the exec task params
		final MementoInterface child = memento.getChild(ReportingTaskParams.MEMENTO_TYPE_ID);
		// When no such child exists the current parameter is left as it was instead of being
		// cleared.
		if(child != null) {
			final ReportingTaskParams params = new ReportingTaskParams();
			// The object returned by restoreObjectState is stored, not the local params reference.
			this.setParam(statefulObjectCache.restoreObjectState(child, params));
		}
	}
	
	@Override
	public void saveParameterState(MementoInterface memento, MementoCacheInterface mementoCache) {
		// create the memento
		final ReportingTaskParams param = getParam();
		// A schedule without parameters saves no child, and restoreParameterState then finds none
		// and leaves the parameter unset.
		if(param != null) {
			mementoCache.addMementoChild(memento, param);
		}
	}
	
	@Override
	protected ReportingTaskSchedule createInstanceForCopy() {
		return new ReportingTaskSchedule();
	}

	@Override
	public ReportingTaskParams cloneParam() {
		// Requires a parameter to be set: with none, getParam returns null and the clone call
		// throws NullPointerException.
		return getParam().clone();
	}
}
