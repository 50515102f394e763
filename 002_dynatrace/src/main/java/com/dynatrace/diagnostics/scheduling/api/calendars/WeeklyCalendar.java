/*
 * Keeps one exclusion flag per weekday index in an eight-slot array and saves each slot as its own
 * boolean under "excluded" plus the index, e.g. "excluded1" for Sunday. Restoring reads the keys
 * back into a fresh array, and a clone gets its own copy of the array, so changing one calendar
 * leaves the other as it was.
 */
package com.dynatrace.diagnostics.scheduling.api.calendars;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Leaves out the excluded ones of the days of the week, indexed by the java.util.Calendar day constants (SUNDAY = 1 to SATURDAY = 7).
 */
public class WeeklyCalendar extends BaseCalendar {

	private static final String EXCLUDED_KEY = "excluded";

	/**
	 * Slot 0 matches no day constant, yet it is saved and restored like the others.
	 */
	private boolean[] daysExcluded = new boolean[8];

	/**
	 * Returns the array itself, so writes through it change this calendar.
	 */
	public boolean[] getDaysExcluded() {
		return daysExcluded;
	}

	public void setDayExcluded(int day, boolean excluded) {
		// day must lie in 0 to 7; any other value throws ArrayIndexOutOfBoundsException.
		daysExcluded[day] = excluded;
	}

	@Override
	public String getMementoTypeId() {
		return "weeklycalendar";
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		for (int i = 0; i < daysExcluded.length; i++) {
			memento.putBoolean(EXCLUDED_KEY + i, daysExcluded[i]);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		daysExcluded = new boolean[8];
		for (int i = 0; i < daysExcluded.length; i++) {
			// A key missing from the memento leaves that day not excluded.
			daysExcluded[i] = memento.getBoolean(EXCLUDED_KEY + i, false);
		}
	}

	@Override
	public WeeklyCalendar clone() {
		WeeklyCalendar c = (WeeklyCalendar) super.clone();
		c.daysExcluded = daysExcluded.clone();
		return c;
	}
}
