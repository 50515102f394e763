package com.dynatrace.diagnostics.scheduling.api.config;

import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.sdk.core.ListBasedReferenceObjectContainer;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The public schedules, saved as a "schedules" memento.
 */
public class SchedulerConfig extends ListBasedReferenceObjectContainer<ScheduleReference> implements TimeTableProvider, Collection<ScheduleReference> {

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

	/**
	 * Puts the schedule in the place of the held one equal to it (same key id), or adds it if
	 * none is.
	 */
	public void addOrReplace(ScheduleReference reference) {
		ScheduleReference own = get(reference);
		if (own == null) {
			add(reference);
			return;
		}
		List<ScheduleReference> all = new ArrayList<ScheduleReference>();
		for (ScheduleReference held : this) {
			all.add(held == own ? reference : held);
		}
		clear();
		for (ScheduleReference held : all) {
			add(held);
		}
	}

	@Override
	public ScheduleReference getTimeTable(String keyId) {
		return get(keyId);
	}

	/** The public schedules, for the editors that list them. */
	public Iterable<ScheduleReference> getTimeTables() {
		return this;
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
