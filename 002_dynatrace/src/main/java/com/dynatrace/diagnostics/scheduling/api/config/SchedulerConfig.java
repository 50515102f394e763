package com.dynatrace.diagnostics.scheduling.api.config;

import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * The public schedules, saved as a "schedules" memento.
 */
public class SchedulerConfig extends ListBasedReferenceObjectContainer<ScheduleReference> implements TimeTableProvider {

	public SchedulerConfig() {
	}

	/**
	 * @param unused kept for the callers that restore a config into a new instance; a new config
	 *            holds no schedules either way
	 */
	public SchedulerConfig(boolean unused) {
	}

	@Override
	protected ScheduleReference createReferenceObjectInstance(MementoInterface parentMemento) {
		return new ScheduleReference();
	}

	/**
	 * @return the schedule of this config equal to the given one (same key id), <code>null</code>
	 *         if none
	 */
	public ScheduleReference get(ScheduleReference reference) {
		for (ScheduleReference own : this) {
			if (own.equals(reference)) {
				return own;
			}
		}
		return null;
	}

	@Override
	public ScheduleReference getTimeTable(String keyId) {
		return get(keyId);
	}

	@Override
	public String getMementoTypeId() {
		return "schedules";
	}

	@Override
	public SchedulerConfig clone() {
		return (SchedulerConfig) super.clone();
	}
}
