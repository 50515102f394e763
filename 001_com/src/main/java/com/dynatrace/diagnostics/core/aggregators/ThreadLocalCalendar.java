/*
 * Gives each thread its own lazily created default Calendar instance.
 */
package com.dynatrace.diagnostics.core.aggregators;

import java.util.Calendar;

public class ThreadLocalCalendar extends ThreadLocal<Calendar> {
	@Override
	protected Calendar initialValue() {
		return Calendar.getInstance();
	}
}
