/*
 * Keeps one exclusion flag per month and saves it to a memento as twelve boolean entries keyed
 * "excluded0" through "excluded11". Restoring rebuilds the array from those same keys, so save and
 * restore must agree on the key format.
 */
package com.dynatrace.diagnostics.scheduling.api.calendars;

import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;

/**
 * Leaves out the excluded ones of the months of the year, indexed by the java.util.Calendar month constants (JANUARY = 0 to DECEMBER = 11).
 */
public class YearlyCalendar extends BaseCalendar {

	private static final String EXCLUDED_KEY = "excluded";

	/**
	 * The index is the month constant, 0 for January to 11 for December, and every month starts
	 * included (false).
	 */
	private boolean[] monthsExcluded = new boolean[12];

	public boolean[] getMonthsExcluded() {
		return monthsExcluded;
	}

	/**
	 * month must be 0 to 11, or the array access throws ArrayIndexOutOfBoundsException.
	 */
	public void setMonthExcluded(int month, boolean excluded) {
		monthsExcluded[month] = excluded;
	}

	@Override
	public String getMementoTypeId() {
		return "yearlycalendar";
	}

	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface cache) {
		for (int i = 0; i < monthsExcluded.length; i++) {
			memento.putBoolean(EXCLUDED_KEY + i, monthsExcluded[i]);
		}
	}

	@Override
	protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface cache) {
		// A fresh array is used, so a memento that lacks a key leaves that month included instead
		// of keeping the old flag; for example, a missing "excluded3" gives April false.
		monthsExcluded = new boolean[12];
		for (int i = 0; i < monthsExcluded.length; i++) {
			monthsExcluded[i] = memento.getBoolean(EXCLUDED_KEY + i, false);
		}
	}

	@Override
	public YearlyCalendar clone() {
		YearlyCalendar c = (YearlyCalendar) super.clone();
		// Copies the array so that the clone and this calendar do not share flag storage.
		c.monthsExcluded = monthsExcluded.clone();
		return c;
	}
}
