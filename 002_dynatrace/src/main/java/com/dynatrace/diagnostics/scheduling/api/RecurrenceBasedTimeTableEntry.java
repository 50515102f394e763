package com.dynatrace.diagnostics.scheduling.api;

/**
 * A time table entry that repeats in fixed steps of a calendar unit.
 */
public class RecurrenceBasedTimeTableEntry extends TimeTableEntry {

	static final String MEMENTO_TYPE_ID = "recurrenceentry";

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}

	@Override
	public RecurrenceBasedTimeTableEntry clone() {
		return (RecurrenceBasedTimeTableEntry) super.clone();
	}
}
