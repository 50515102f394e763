/*
 * A DateAndTimePicker in a throwaway shell is set first to 31 January 2024 and then to 15 February
 * 2024, and the timestamp it reports must equal the second value; the test is skipped without a
 * DISPLAY.
 */
package com.dynatrace.diagnostics.client.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class DateAndTimePickerTest {

	/** A picker on the 31st of a month takes a date of a shorter month whole. */
	@Test
	void setDateAndTimeMovesFromTheEndOfAMonthToAShorterMonth() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display");
		Shell shell = new Shell(Display.getDefault());
		try {
			DateAndTimePicker picker = new DateAndTimePicker(shell, SWT.NONE);
			// Day 31 has no match in February 2024, which has 29 days, yet the second set must
			// still land on the 15th at 10:15 exactly.
			picker.setDateAndTime(new GregorianCalendar(2024, Calendar.JANUARY, 31, 10, 15).getTimeInMillis());
			long february = new GregorianCalendar(2024, Calendar.FEBRUARY, 15, 10, 15).getTimeInMillis();
			picker.setDateAndTime(february);
			assertEquals(february, picker.getCurrentTimestamp());
		} finally {
			shell.dispose();
		}
	}
}
