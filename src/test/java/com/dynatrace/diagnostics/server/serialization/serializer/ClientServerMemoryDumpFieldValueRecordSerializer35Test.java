/*
 * Writes two memory dump field value records back to back on one stream and reads both back with
 * the serializer for Version.current. The first record has a null value and the second has the
 * integer 7. The second record decodes as count with 7 only if reading the first consumed exactly
 * the bytes that writing it produced. The emitter and the resolver come from separate calls to
 * ClientServerStreams.connectionSerializers.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFieldValueRecord;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerStreams;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class ClientServerMemoryDumpFieldValueRecordSerializer35Test {

	/**
	 * Builds a record with the fixed field signature I; only the name, type byte and value differ
	 * between the records in the test.
	 */
	private static MemoryDumpFieldValueRecord field(String name, byte type, Object value) {
		MemoryDumpFieldValueRecord record = new MemoryDumpFieldValueRecord();
		record.setFieldName(name);
		record.setFieldSig("I");
		record.setType(type);
		record.setValue(value);
		return record;
	}

	@Test
	void aNullClassOrObjectValueKeepsTheNextRecordInStep() throws IOException {
		ClientServerMemoryDumpFieldValueRecordSerializer35<ClientServerEmitterInterface, ClientServerResolverInterface> serializer =
				new ClientServerMemoryDumpFieldValueRecordSerializer35<>(Version.current);
		ClientServerEmitterInterface emitter = ClientServerStreams.connectionSerializers().getEmitter();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper out = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		// The first record has a different type byte from the second and a null value, which is
		// the case whose byte length must match on write and read.
		serializer.serialize(field("loader", (byte) 12, null), out, emitter);
		serializer.serialize(field("count", (byte) 5, 7), out, emitter);
		out.flush();

		ClientServerResolverInterface resolver = ClientServerStreams.connectionSerializers().getResolver();
		DataInputInterface in = new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// Apart from its null value, the first record is not checked here; this read matters
		// because it must leave the stream at the start of the second record.
		assertNull(serializer.deserialize(in, resolver).getValue());
		MemoryDumpFieldValueRecord next = serializer.deserialize(in, resolver);
		assertEquals("count", next.getFieldName());
		assertEquals(7, next.getValue());
	}
}
