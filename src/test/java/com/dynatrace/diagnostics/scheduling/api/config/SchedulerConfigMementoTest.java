/*
 * Saves a SchedulerConfig holding one named TimeTable to an XML file, reads it back into a fresh
 * config and looks the schedule up after restore. It checks that getTimeTable and a lookup by a
 * key-only reference return the very same object, and that the include values come back unchanged.
 */
package com.dynatrace.diagnostics.scheduling.api.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.dynatrace.diagnostics.scheduling.api.RecurrenceBasedTimeTableEntry;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry;
import com.dynatrace.diagnostics.sdk.memento.MementoBuilder;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectBuilder;
import com.dynatrace.diagnostics.sdk.memento.XMLMementoSerializer;
import com.dynatrace.diagnostics.util.modern.Version;

class SchedulerConfigMementoTest {

	@TempDir
	File dir;

	@Test
	void publicScheduleSavedToFileIsFoundByKeyAfterRestore() throws Exception {
		TimeTable table = new TimeTable();
		// No include is added explicitly here, yet after restore the table must hold exactly one
		// include carrying these three values.
		table.setAllFirstFireTime(1000L);
		table.setAllRecurrenceMode(RecurrenceBasedTimeTableEntry.RecurrenceMode.days);
		table.setAllRepeatCount(-1);
		SchedulerConfig config = new SchedulerConfig();
		config.add(new ScheduleReference<TimeTable>("Nightly", table));

		File file = new File(dir, "schedules.xml");
		XMLMementoSerializer serializer = new XMLMementoSerializer();
		serializer.serialize(file, "dynatrace", new Date(), new MementoInterface[] { MementoBuilder.saveState(config) });
		MementoInterface[] mementos = serializer.deserialize(file, "dynatrace", Version.version_6_0_0_release);
		SchedulerConfig restored = new SchedulerConfig(false);
		// The config created with the false argument is then filled in place from the memento.
		StatefulObjectBuilder.restoreState(mementos[0], restored);

		ScheduleReference nightly = restored.getTimeTable("Nightly");
		// The reference passed to get carries a null data object, so the lookup matches on the
		// name alone, and assertSame requires the identical stored instance, not an equal one.
		assertSame(nightly, restored.get(new ScheduleReference<TimeTable>("Nightly", null)));
		TimeTableEntry entry = nightly.getDataObjectReadOnly().getIncludes().get(0);
		assertEquals(1, nightly.getDataObjectReadOnly().getIncludes().size());
		assertEquals(1000L, entry.getFirstFireTime());
		assertEquals(RecurrenceBasedTimeTableEntry.RecurrenceMode.days, entry.getRecurrenceMode());
		// A repeat count of -1 must survive the file unchanged.
		assertEquals(-1, entry.getRepeatCount());
	}
}
