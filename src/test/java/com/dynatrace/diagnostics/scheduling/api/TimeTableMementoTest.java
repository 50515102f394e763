/*
 * Checks two ways a TimeTable is copied. In the first, the table goes through a memento written to
 * an XML file and read back, and the entry's recurrence, end mode and repeat count return along
 * with its calendars, their order and their flags. In the second, clone must give the copy
 * calendars of its own. A third test checks that scheduleNowAndOnce leaves one include with repeat
 * count 0, whose first fire time is not earlier than the clock reading taken just before the call.
 */
package com.dynatrace.diagnostics.scheduling.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.scheduling.api.calendars.WeeklyCalendar;
import com.dynatrace.diagnostics.scheduling.api.calendars.YearlyCalendar;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.Version;

/**
 * A schedule as the run editor leaves it (unit, end, day and month filters, time zone) is saved
 * to a file and read back.
 */
class TimeTableMementoTest {

	/**
	 * JUnit creates this directory before each test and deletes it afterwards, so the saved
	 * schedule file does not outlive the test.
	 */
	@TempDir
	File dir;

	@Test
	void scheduleWithCalendarsAndEndIsRestoredFromFile() throws Exception {
		TimeTable table = new TimeTable();
		table.setTimeZone("Europe/Vienna");
		TimeTableEntry entry = new TimeTableEntry();
		entry.setFirstFireTime(1000L);
		entry.setRecurrenceMode(TimeTableEntry.RecurrenceMode.hours);
		entry.setRepeatCount(5);
		// Ending by occurrences pairs with the repeat count of 5 set above, and both are checked
		// after the round trip.
		entry.setEndByMode(TimeTableEntry.EndByMode.occurrences);
		WeeklyCalendar weekly = new WeeklyCalendar();
		// Day flags are indexed by java.util.Calendar constants: SUNDAY is 1, and
		// getDaysExcluded() is read back at that same index.
		weekly.setDayExcluded(Calendar.SUNDAY, true);
		entry.addCalendar(weekly);
		YearlyCalendar yearly = new YearlyCalendar();
		// Calendar months count from 0, so AUGUST is 7, and getMonthsExcluded() is read at that
		// index after restore.
		yearly.setMonthExcluded(Calendar.AUGUST, true);
		entry.addCalendar(yearly);
		table.addInclude(entry);

		File file = new File(dir, "schedule.xml");
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		// The table is the only memento in the array, which is why mementos[0] below is its saved
		// form.
		serializer.serialize(file, "dynatrace", new Date(), new MementoInterface[] { MementoBuilder.saveState(table) });
		// The root name passed here is the same one used for writing.
		MementoInterface[] mementos = serializer.deserialize(file, "dynatrace", Version.version_6_0_0_release);
		TimeTable restored = new TimeTable();
		// restoreState fills an existing object in place, so an empty TimeTable is created first.
		StatefulObjectBuilder.restoreState(mementos[0], restored);

		assertEquals("Europe/Vienna", restored.getTimeZone());
		TimeTableEntry restoredEntry = restored.getIncludes().get(0);
		assertEquals(TimeTableEntry.RecurrenceMode.hours, restoredEntry.getRecurrenceMode());
		assertEquals(TimeTableEntry.EndByMode.occurrences, restoredEntry.getEndByMode());
		assertEquals(5, restoredEntry.getRepeatCount());
		// Calendars come back in the order they were added, weekly at index 0 and yearly at 1, and
		// the casts fail if their types were lost.
		WeeklyCalendar restoredWeekly = (WeeklyCalendar) restoredEntry.getCalendars().get(0);
		assertTrue(restoredWeekly.getDaysExcluded()[Calendar.SUNDAY]);
		// Monday stays false, so only the day that was set is excluded and not every day.
		assertFalse(restoredWeekly.getDaysExcluded()[Calendar.MONDAY]);
		YearlyCalendar restoredYearly = (YearlyCalendar) restoredEntry.getCalendars().get(1);
		assertTrue(restoredYearly.getMonthsExcluded()[Calendar.AUGUST]);
	}

	@Test
	void cloneOwnsItsCalendars() {
		TimeTable table = new TimeTable();
		TimeTableEntry entry = new TimeTableEntry();
		entry.addCalendar(new WeeklyCalendar());
		table.addInclude(entry);

		// Changing the copy's weekly calendar below must leave the original's Monday flag false,
		// which only holds if clone copied the calendars as well as the entry.
		TimeTable copy = table.clone();
		((WeeklyCalendar) copy.getIncludes().get(0).getCalendars().get(0)).setDayExcluded(Calendar.MONDAY, true);

		assertFalse(((WeeklyCalendar) entry.getCalendars().get(0)).getDaysExcluded()[Calendar.MONDAY]);
	}

	@Test
	void scheduleNowAndOnceFiresOnceFromNow() {
		TimeTable table = new TimeTable();
		// Set to -1 first so that the 0 asserted later can only come from scheduleNowAndOnce.
		table.setAllRepeatCount(-1);
		// Read before the call, so a first fire time taken from the clock inside the call is at
		// least this value.
		long before = System.currentTimeMillis();

		table.scheduleNowAndOnce();

		assertEquals(1, table.getIncludes().size());
		// A repeat count of 0 goes with the single firing that the method name describes.
		assertEquals(0, table.getIncludes().get(0).getRepeatCount());
		assertTrue(table.getIncludes().get(0).getFirstFireTime() >= before);
	}
}
