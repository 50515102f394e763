/*
 * Writes two memory dump object records one after the other with the 3.0 object record serializer
 * and reads them back in order. The check is on the second record, which is only read correctly if
 * the first read consumed exactly its own bytes. No emitter or resolver is passed, so the
 * serializer works on the stream wrappers alone.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpObjectRecord;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class MemoryDumpObjectRecordSerializer30Test {

	@Test
	void recordsWrittenOneAfterAnotherAreReadBack() throws Exception {
		MemoryDumpObjectRecordSerializer30<CommonEmitterInterface, CommonResolverInterface> serializer =
				new MemoryDumpObjectRecordSerializer30<CommonEmitterInterface, CommonResolverInterface>(Version.version_3_0_0_release);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper output = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		serializer.serialize(new MemoryDumpObjectRecord(10, 3, 24L), output, null);
		serializer.serialize(new MemoryDumpObjectRecord(11, 4, 32L), output, null);
		// Flushing moves the buffered bytes into the array before the input is built from its
		// copy.
		output.flush();

		DataInputStreamWrapper input = new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// The first record is read and thrown away; this moves the stream to the start of the
		// second record.
		serializer.deserialize(input, null);
		MemoryDumpObjectRecord second = serializer.deserialize(input, null);

		// Object id 11, class id 4 and size 32 all differ from the first record's 10, 3 and 24, so
		// a misaligned read would show here.
		assertEquals(11, second.getObjectID());
		assertEquals(4, second.getClassID());
		assertEquals(32L, second.getShallowSize());
	}
}
