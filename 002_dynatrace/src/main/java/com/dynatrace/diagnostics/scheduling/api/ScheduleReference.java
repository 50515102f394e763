package com.dynatrace.diagnostics.scheduling.api;

import com.dynatrace.diagnostics.sdk.core.ReferenceObject;
import com.dynatrace.diagnostics.sdk.core.ReferenceObjectInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;

/**
 * A named reference to a {@link TimeTable}: a public schedule of the scheduler config, or the
 * private schedule of one task.
 *
 * @param <T> the type of the time table
 */
public class ScheduleReference<T extends TimeTable> extends ReferenceObject<T> {

	public ScheduleReference() {
		super();
	}

	// Uses an empty key id.
	public ScheduleReference(T timeTable) {
		super("", timeTable);
	}

	public ScheduleReference(String keyId, T timeTable) {
		super(keyId, timeTable);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected T createDataObjectInstance(MementoInterface memento) {
		return (T) new TimeTable();
	}

	/**
	 * Narrowed, so that callers holding a raw reference get the data object typed.
	 */
	@Override
	public T getDataObjectReadOnly() {
		return super.getDataObjectReadOnly();
	}

	@Override
	public T getNewDataObjectForModification() {
		return super.getNewDataObjectForModification();
	}

	@Override
	public String getMementoTypeId() {
		return "schedule";
	}

	@Override
	public ReferenceObjectInterface.ReferenceObjectType getReferenceObjectType() {
		return ReferenceObjectInterface.ReferenceObjectType.schedule;
	}

	@Override
	@SuppressWarnings("unchecked")
	public ScheduleReference<T> clone() {
		return (ScheduleReference<T>) super.clone();
	}
}
