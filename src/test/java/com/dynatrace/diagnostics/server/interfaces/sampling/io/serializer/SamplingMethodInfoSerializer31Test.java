/*
 * Writes a sampling method info with the 3.1 serializer and reads it back, taking the emitter and
 * resolver from the dump serialization factory for that same version. Method id, class name and
 * the instrumented flag must come back as they were written.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.core.serialization.abstracts.AbstractCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.jupiter.api.Test;

class SamplingMethodInfoSerializer31Test {

	@SuppressWarnings("unchecked")
	@Test
	void methodInfoOfAnOlderVersionIsReadBackAsWritten() throws Exception {
		// The serializer, emitter and resolver are all tied to the 3.1.0 release version, so the
		// test covers the older format and not the current one.
		Version version = Version.version_3_1_0_release;
		AbstractCachedSerializers<DumpEmitterInterface, DumpResolverInterface> streams =
				(AbstractCachedSerializers<DumpEmitterInterface, DumpResolverInterface>) DumpSerializationFactory.getInstance().getCachedSerializerHandler(version);
		// The serializer is constructed directly for the version and does not come from the
		// handler; only the emitter and resolver come from the handler.
		SamplingMethodInfoSerializer31<DumpEmitterInterface, DumpResolverInterface> serializer = new SamplingMethodInfoSerializer31<>(version);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStreamWrapper output = new DataOutputStreamWrapper(new DataOutputStream(bytes));
		// The method info uses id 42, name "run", class "Worker", byte 7, the instrumented flag
		// set, and null as its last argument.
		serializer.serialize(new SamplingMethodInfo(42L, "run", "Worker", (byte) 7, true, null), output, streams.getEmitter());
		output.flush();
		// The input is built from a copy of the bytes after the flush, so it holds exactly one
		// method info.
		SamplingMethodInfo read = serializer.deserialize(new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))),
				streams.getResolver());

		// Only id, class name and the instrumented flag are compared; method name and the byte
		// value are not checked.
		assertEquals(42L, read.getMethodId());
		assertEquals("Worker", read.getClassName());
		assertTrue(read.isInstrumented());
	}
}
