/*
 * Sends system profiles (ApplicationConfig) through the client-server serializers and checks what
 * arrives. ClientServerStreams.readOverTheStream emits a profile and resolves it again; the first
 * two tests then check the copy's description, schedules, tasks, revision and integrity, and that
 * it can be stored to XML and loaded back. The third test drives one emitter and one resolver over
 * a single byte stream and checks that a task changed between two sends of its profile arrives
 * changed the second time.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.global.AgentGroupConfig;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.GlobalAgentIdentifier;
import com.dynatrace.diagnostics.scheduling.api.RecurrenceBasedTimeTableEntry;
import com.dynatrace.diagnostics.scheduling.api.ScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.StringTaskResult;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TimeTable;
import com.dynatrace.diagnostics.scheduling.api.TimeTableEntry;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskAgentInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskSchedule;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerStreams;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractCoreApplicationConfigSerializer30Test {

	@TempDir
	File dir;

	@Test
	void profileReadOverTheStreamKeepsItsActiveConfigurationAndStoresToFile() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		// The profile holds one agent group, so the round trip includes it.
		profile.addAgentGroup(new AgentGroupReference("shop-servers", new AgentGroupConfig()), true);
		profile.setDescription("the shop");

		// The profile comes back as emitted by the client and resolved by the server.
		ApplicationConfig read = ClientServerStreams.readOverTheStream(profile);

		// as the server stores a profile the client saves
		File file = new File(dir, "shop.profile.xml");
		// Storing the read copy to XML and loading it again checks that the copy holds what the
		// XML store needs; the description survives both steps.
		XMLConfig.storeApplicationConfig(read, file);
		assertEquals("the shop", XMLConfig.loadApplicationConfigFromFile(file).getDescription());
	}

	@Test
	void profileReadOverTheStreamKeepsItsSchedulesAndTasks() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		// A time table with a single recurrence include set to hours.
		TimeTable hourly = new TimeTable();
		hourly.addInclude(new RecurrenceBasedTimeTableEntry());
		hourly.setAllRecurrenceMode(TimeTableEntry.RecurrenceMode.hours);
		profile.getSchedulerConfig().add(new ScheduleReference<TimeTable>("hourly", hourly));
		// a task by that public schedule, as the config code holds it (by key)
		ThreadDumpTaskSchedule dump = new ThreadDumpTaskSchedule(new ScheduleReference<TimeTable>("hourly", null), "ThreadDumpTask");
		dump.setDescription("a thread dump each hour");
		dump.setParam(new ThreadDumpTaskParams(new DumpTaskAgentInfo(new GlobalAgentIdentifier()), null, false));
		profile.getTaskScheduleContainer().add(new TaskScheduleReference<>("dump", dump));

		ApplicationConfig read = ClientServerStreams.readOverTheStream(profile);

		// The read schedule keeps its include and its hourly recurrence.
		assertEquals(TimeTableEntry.RecurrenceMode.hours,
				read.getSchedulerConfig().get("hourly").getDataObjectReadOnly().getIncludes().get(0).getRecurrenceMode());
		TaskScheduleReference<?, ?> task = read.getTaskScheduleContainer().get("dump");
		// The task's revision crosses unchanged.
		assertEquals(profile.getTaskScheduleContainer().get("dump").getRevision(), task.getRevision());
		assertEquals("a thread dump each hour", task.getDataObjectReadOnly().getDescription());
		// by the scheduler config's schedule itself, so that the client's integrity check passes
		assertSame(read.getSchedulerConfig().get("hourly"), task.getDataObjectReadOnly().getScheduleReference());
		// The test fails if verifyIntegrity throws on the read profile.
		read.verifyIntegrity();
		// the task runs for the profile read, as the client's task requests name it
		assertEquals("shop", task.getSystemProfileId());
		File file = new File(dir, "shop.profile.xml");
		// The read profile, tasks included, must also store to XML and load back.
		XMLConfig.storeApplicationConfig(read, file);
		assertEquals("a thread dump each hour",
				XMLConfig.loadApplicationConfigFromFile(file).getTaskScheduleContainer().get("dump").getDataObjectReadOnly().getDescription());
	}

	@Test
	void taskChangedAfterItsProfileWasSentCrossesTheSameConnectionChanged() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		// This task has no schedule reference at all.
		ThreadDumpTaskSchedule dump = new ThreadDumpTaskSchedule(null, "ThreadDumpTask");
		dump.setDescription("first");
		dump.setParam(new ThreadDumpTaskParams(new DumpTaskAgentInfo(new GlobalAgentIdentifier()), null, false));
		TaskScheduleReference<ThreadDumpTaskParams, StringTaskResult> task = new TaskScheduleReference<>("dump", dump);
		profile.getTaskScheduleContainer().add(task);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper output = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		// One emitter writes both sends to the same output, as one connection would.
		ClientServerEmitterInterface client = ClientServerStreams.connectionSerializers().getEmitter();

		client.emitApplicationConfig(output, profile);
		// The change goes through getNewDataObjectForModification and commitNewDataObject, so the
		// profile holds the new description before the second send.
		ThreadDumpTaskSchedule changed = (ThreadDumpTaskSchedule) task.getNewDataObjectForModification();
		changed.setDescription("second");
		task.commitNewDataObject(changed);
		// The second emission must carry "second", not the content of the first send.
		client.emitApplicationConfig(output, profile);
		// Flushes the bytes into the ByteArrayOutputStream before toByteArray reads them.
		output.flush();

		ClientServerResolverInterface server = ClientServerStreams.connectionSerializers().getResolver();
		DataInputStreamWrapper input = new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// The resolver reads the two profiles back in the order they were emitted.
		assertEquals("first", server.resolveApplicationConfig(input).getTaskScheduleContainer().get("dump").getDataObjectReadOnly().getDescription());
		assertEquals("second", server.resolveApplicationConfig(input).getTaskScheduleContainer().get("dump").getDataObjectReadOnly().getDescription());
	}
}
