/*
 * Writes a memory dump task schedule with serializeIntern and its boolean flag set to false, then
 * appends the int 42 as a marker. It reads the schedule back with deserializeIntern for the
 * memdump schedule type. The test passes when the read schedule has no parameters and the next int
 * on the stream is 42, which shows that reading consumed exactly what writing produced.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.scheduling.api.TaskSchedule;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskSchedule;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerStreams;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class ClientServerTaskScheduleSerializer30Test {

	@Test
	void aMemoryDumpScheduleWrittenWithoutClientSideLeavesTheStreamInStep() throws IOException {
		MemoryDumpTaskSchedule schedule = new MemoryDumpTaskSchedule();
		// The schedule carries parameters when it is written, yet the read one has none, so with
		// the flag false the parameters are not part of what round-trips.
		schedule.setParam(new MemoryDumpTaskParams());
		ClientServerTaskScheduleSerializer30<ClientServerEmitterInterface, ClientServerResolverInterface> serializer =
				new ClientServerTaskScheduleSerializer30<>(Version.current);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper out = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		serializer.serializeIntern(schedule, false, out, ClientServerStreams.connectionSerializers().getEmitter());
		// The marker after the schedule lets the test catch a reader that takes too few or too
		// many bytes.
		out.writeInt(42);
		out.flush();

		DataInputStreamWrapper in = new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// The schedule type and id are supplied by the caller here, and the false flag matches the
		// one used when writing.
		TaskSchedule<?, ?> read = serializer.deserializeIntern(TaskScheduleInterface.ScheduleType.memdump, null, false, "id", in,
				ClientServerStreams.connectionSerializers().getResolver());

		assertNull(read.getParam());
		// This read must return the marker; anything else means the schedule's read and write
		// lengths differ.
		assertEquals(42, in.readInt());
	}
}
