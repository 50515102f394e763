/*
 * Round-trips a canceled hot sensor placement result through the version 3.5.0 serializer. It
 * checks that the canceled flag, each agent's status and transformation count, and each agent's
 * per-class errors all come back in the order they were put in. The local Streams and Factory give
 * the serializer a handler, and every handler request builds a new one. Both maps are compared by
 * iteration order, so the test passes only if the result's agent map and each agent's error map
 * keep insertion order on both the write and read sides.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.serialization.CommonSerializationFactory;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonCachedSerializers;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.global.JvmtiError;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementAgentResult;
import com.dynatrace.diagnostics.sdk.dashboard.requests.HotSensorPlacementResult;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ClientServerHotSensorPlacementResultSerializer35Test {

	static class Streams extends CommonCachedSerializers<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		Streams(Factory factory, Version version) {
			super(factory, version);
		}
	}

	static class Factory extends CommonSerializationFactory<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> {
		@Override
		public Streams getCachedSerializerHandler(Version version) {
			return new Streams(this, version);
		}
	}

	@Test
	void aCanceledPlacementIsReadBackWithEachAgentsStatusAndClassErrorsInOrder() throws IOException {
		HotSensorPlacementResult result = new HotSensorPlacementResult();
		// The canceled flag is the only top-level state set here, and hasBeenCanceled below checks
		// that it survives the stream.
		result.setCanceled();
		HotSensorPlacementAgentResult failed = new HotSensorPlacementAgentResult(HotSensorPlacementAgentResult.Status.error, 3);
		// Two class errors with different codes let the value-order assertion below tell whether
		// the entries kept the order in which they were put.
		failed.getErrorMap().put(new HotSensorPlacementAgentResult.ClassEntry("a.B"), JvmtiError.UNSUPPORTED_REDEFINITION_METHOD_ADDED);
		failed.getErrorMap().put(new HotSensorPlacementAgentResult.ClassEntry("a.C"), JvmtiError.INVALID_CLASS_FORMAT);
		// agentB goes in before agentA, which is against alphabetical order, so a serializer or
		// map that sorted the keys would fail the key-order assertion below.
		result.getAgentSensorPlacementResults().put("agentB", failed);
		// The second agent has status skippedDotNet, a count of zero and no class errors, covering
		// an entry whose error map is empty.
		result.getAgentSensorPlacementResults().put("agentA", new HotSensorPlacementAgentResult(HotSensorPlacementAgentResult.Status.skippedDotNet, 0));

		Version version = Version.version_3_5_0_release;
		Factory factory = new Factory();
		ClientServerHotSensorPlacementResultSerializer35<CommonCachedSerializers<?, ?>, CommonCachedSerializers<?, ?>> serializer =
				new ClientServerHotSensorPlacementResultSerializer35<>(version);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		serializer.serialize(result, new DataOutputStreamWrapper(new DataOutputStream(bytes)), factory.getCachedSerializerHandler(version));
		HotSensorPlacementResult read = serializer.deserialize(new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))),
				factory.getCachedSerializerHandler(version));

		assertTrue(read.hasBeenCanceled());
		// The key set is copied into a list so that equality compares order as well as contents.
		assertEquals(Arrays.asList("agentB", "agentA"), new ArrayList<String>(read.getAgentSensorPlacementResults().keySet()));
		HotSensorPlacementAgentResult readFailed = read.getAgentSensorPlacementResults().get("agentB");
		assertEquals(HotSensorPlacementAgentResult.Status.error, readFailed.getStatus());
		assertEquals(3, readFailed.getCurrentTransformationCount());
		// The values are copied into a list for the same reason: the expected order is the order
		// of the two puts, a.B first and then a.C.
		assertEquals(Arrays.asList(JvmtiError.UNSUPPORTED_REDEFINITION_METHOD_ADDED, JvmtiError.INVALID_CLASS_FORMAT), new ArrayList<JvmtiError>(readFailed.getErrorMap().values()));
		// A lookup with a freshly built ClassEntry succeeds only if ClassEntry equality goes by
		// the class name and the read entries kept their names.
		assertEquals(JvmtiError.INVALID_CLASS_FORMAT, readFailed.getErrorMap().get(new HotSensorPlacementAgentResult.ClassEntry("a.C")));
		assertEquals(HotSensorPlacementAgentResult.Status.skippedDotNet, read.getAgentSensorPlacementResults().get("agentA").getStatus());
	}
}
