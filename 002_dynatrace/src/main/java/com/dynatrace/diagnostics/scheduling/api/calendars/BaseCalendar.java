package com.dynatrace.diagnostics.scheduling.api.calendars;

import com.dynatrace.diagnostics.sdk.memento.AbstractStatefulObject;

/**
 * A filter of a time table entry that leaves out some of its fire times (e.g. days of the week).
 */
public abstract class BaseCalendar extends AbstractStatefulObject {

	@Override
	public BaseCalendar clone() {
		return (BaseCalendar) super.clone();
	}
}
