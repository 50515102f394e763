/*
 * Deprecated incident downtime schedule whose parameter is an IncidentDowntimeTaskParams, run
 * under the executor id "IncidentDowntimeTask". saveParameterState stores the parameter as a child
 * memento and restoreParameterState rebuilds it from the child found under
 * IncidentDowntimeTaskParams.MEMENTO_TYPE_ID, so both sides depend on that type id.
 */
package com.dynatrace.diagnostics.server.interfaces.incident;

import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.VoidTaskResult;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * @deprecated old implementation.
 * A different task schedule will be used: {@link IncidentDowntimeTaskSchedule} 
 *
 */
@Deprecated
public final class IncidentDowntimeTaskScheduleOld
		extends
		TaskSchedule<IncidentDowntimeTaskParams, VoidTaskResult> {

	@Override
	public TaskScheduleInterface.ScheduleType getType() {
		return TaskScheduleInterface.ScheduleType.incidentdowntime;
	}

	@Override
	public String getExecutorId() {
		return "IncidentDowntimeTask";
	}

	public TaskSchedule<IncidentDowntimeTaskParams, VoidTaskResult> newInstance() {
		return new IncidentDowntimeTaskScheduleOld();
	}

	public void saveParameterState(MementoInterface mi, MementoCacheInterface mci) {
		IncidentDowntimeTaskParams p = this.getParam();
		// A schedule with no parameter writes no child, and restore then finds none.
		if (p != null) {
			mci.addMementoChild(mi, p);
		}
	}

	public void restoreParameterState(MementoInterface mi, StatefulObjectCacheInterface soci) {
		MementoInterface childMemento = mi.getChild(IncidentDowntimeTaskParams.MEMENTO_TYPE_ID);
		if (childMemento == null)
			return;

		// Restores into a new params object, so the restored parameter shares nothing with any
		// earlier one.
		IncidentDowntimeTaskParams ps = soci.restoreObjectState(childMemento, new IncidentDowntimeTaskParams());
		this.setParam(ps);
	}

	@Override
	public IncidentDowntimeTaskParams cloneParam() {
		// Expects a parameter to be set; with none, calling clone on myps throws
		// NullPointerException.
		IncidentDowntimeTaskParams myps = this.getParam();

		return (IncidentDowntimeTaskParams) myps.clone();
	}

	@Override
	public TaskSchedule<IncidentDowntimeTaskParams, VoidTaskResult> createInstanceForCopy() {
		return new IncidentDowntimeTaskScheduleOld()//
		;

	}
}
