/*
 * Schedules a CPU sampling task whose parameter is a SamplingTaskParams. The parameter is saved
 * and restored as a child memento keyed by the params' memento type id. A schedule without params
 * writes nothing, and a memento without that child leaves the parameter as it was. Changing the
 * session reference also rewrites it on every agent's mapping identifier.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling;

import com.dynatrace.diagnostics.scheduling.api.SamplingTaskResult;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.ResourceDumpTaskSchedule;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * This is a TaskSchedule for CPU Sampling tasks
 */
@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
@ExcludeFromSerializer("com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory")
public class SamplingTaskSchedule extends ResourceDumpTaskSchedule<SamplingTaskParams, SamplingTaskResult> {

	/**
	 * Binds the schedule to an existing schedule reference, then records the executor id.
	 */
	public SamplingTaskSchedule( //
			ScheduleReference scheduleRef, //
			String executorId) {
		super(scheduleRef);
		setExecutorId(executorId);
	}

	public SamplingTaskSchedule( //
			String executorId) {
		setExecutorId(executorId);
	}

	/**
	 * Used by newInstance and createInstanceForCopy.
	 */
	public SamplingTaskSchedule() {
		//dummy
	}

	@Override
	public TaskScheduleInterface.ScheduleType getType() {
		return TaskScheduleInterface.ScheduleType.sampling;
	}
	
	public TaskSchedule<SamplingTaskParams, SamplingTaskResult> newInstance() {
		return new SamplingTaskSchedule();
	}

	public void restoreParameterState(MementoInterface memento, StatefulObjectCacheInterface objectCache) {
		//parameter
		MementoInterface paramMemento = memento.getChild(SamplingTaskParams.MEMENTO_TYPE_ID);
		// A memento with no parameter child leaves the current parameter unchanged.
		if (paramMemento == null) {
			return;
		}
		// Restores into a fresh params object made by the no-argument constructor, so its mode
		// keeps the default until the memento overrides it.
		SamplingTaskParams params = objectCache.restoreObjectState(paramMemento, new SamplingTaskParams());
		setParam(params);
	}

	public void saveParameterState(MementoInterface memento, MementoCacheInterface memoryCache) {
		//parameter
		SamplingTaskParams params = getParam();
		if (params == null) {
			return;
		}
		memoryCache.addMementoChild(memento, params);
	}
	
	@Override
	public SamplingTaskSchedule createInstanceForCopy() {
		return new SamplingTaskSchedule();
	}
	
	@Override
	public SamplingTaskParams cloneParam() {
		// Requires a parameter to be set; the clone gets its own SamplingMode.
		return getParam().clone();
	}
	
	/**
	 * Updates the params and the mapping identifier of every agent. It needs a parameter to be set.
	 */
	@Override
	public void setSessionReference(SessionReference sessionRef) {
		SamplingTaskParams params = getParam();
		params.setSessionReference(sessionRef);
		// Rewrites each agent's mapping identifier with the new reference, matching what
		// setDumpTaskAgentInfos stamps; a missing parameter throws NullPointerException.
		for (int i = 0; i < params.getDumpTaskAgentInfos().length; i++) {
			params.getDumpTaskAgentInfos()[i].getGlobalAgentIdentifier().getAgentMappingIdentifier().setSessionReference(sessionRef);
		}
	}
}
