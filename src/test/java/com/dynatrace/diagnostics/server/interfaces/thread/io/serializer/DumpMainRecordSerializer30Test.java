/*
 * Round-trips one dump main record through the version 3.0.0 dump main record serializer. The
 * record is written into an in-memory byte stream with the emitter of the cached serializer
 * handler for that version, then read back with that same handler's resolver. The test checks that
 * the decoded type byte, the VM version byte and the system id come back as written.
 */
package com.dynatrace.diagnostics.server.interfaces.thread.io.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class DumpMainRecordSerializer30Test {

	@SuppressWarnings("unchecked")
	@Test
	void vmVersionAndTypeAreReadBackAsWritten() throws Exception {
		Version version = Version.version_3_0_0_release;
		// The factory returns its handler under a wider type, so an unchecked cast is needed to
		// reach the dump emitter and resolver. The annotation on the method silences the resulting
		// warning.
		AbstractCachedSerializers<DumpEmitterInterface, DumpResolverInterface> streams =
				(AbstractCachedSerializers<DumpEmitterInterface, DumpResolverInterface>) DumpSerializationFactory.getInstance().getCachedSerializerHandler(version);
		AgentInfo agent = new AgentInfo();
		agent.setName("app");
		agent.setHost("localhost");
		// The type and VM version bytes are different values, 3 and 5, so a serializer that
		// swapped them on the stream would fail the first two assertions below.
		DumpMainRecord record = new DumpMainRecord((byte) 3, (byte) 5, agent, 1000L, version, version, "vendor", null);
		record.setSystemId("profile");
		DumpMainRecordSerializer30<DumpMainRecord, DumpEmitterInterface, DumpResolverInterface> serializer = new DumpMainRecordSerializer30<>(version);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper output = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		serializer.serialize(record, output, streams.getEmitter(), null);
		// Flushing makes sure whatever the wrapper still holds reaches the byte array before
		// toByteArray copies it for the reader.
		output.flush();
		DumpMainRecord read = serializer.deserialize(new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))),
				streams.getResolver(), null);

		assertEquals(3, read.getDecodedType());
		assertEquals(5, read.getVMVersion());
		assertEquals("profile", read.getSystemId());
	}
}
