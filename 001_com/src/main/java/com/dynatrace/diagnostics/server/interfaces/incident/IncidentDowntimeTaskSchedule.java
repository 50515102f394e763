/*
 * Task schedule for incident downtime that carries no parameter (type Void) and runs under the
 * executor id "PeriodicallyIncidentDowntimeTask". Both parameter save and restore are empty and
 * cloneParam yields null, so the schedule's own state is all that is persisted.
 */
package com.dynatrace.diagnostics.server.interfaces.incident;

import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.VoidTaskResult;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

public class IncidentDowntimeTaskSchedule extends		//
		TaskSchedule<Void, VoidTaskResult> {

	@Override
	public TaskScheduleInterface.ScheduleType getType() {
		// Same schedule type as IncidentDowntimeTaskScheduleOld; only the executor id tells the
		// two apart.
		return TaskScheduleInterface.ScheduleType.incidentdowntime;
	}

	@Override
	public String getExecutorId() {
		return "PeriodicallyIncidentDowntimeTask";
	}

	public TaskSchedule<Void, VoidTaskResult> newInstance() {
		return new IncidentDowntimeTaskSchedule();
	}

	public void saveParameterState(MementoInterface mi, MementoCacheInterface mci) {

	}

	public void restoreParameterState(MementoInterface mi, StatefulObjectCacheInterface soci) {

	}

	@Override
	public Void cloneParam() {
		return null;
	}

	@Override
	public TaskSchedule<Void, VoidTaskResult> createInstanceForCopy() {
		return new IncidentDowntimeTaskSchedule();
	}
}
