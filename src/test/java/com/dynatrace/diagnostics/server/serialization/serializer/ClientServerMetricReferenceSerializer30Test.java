/*
 * Serializes the built-in Loaded Classes metric of the JVM metric group with the metric reference
 * serializer for Version.current. It then reads the metric back with a resolver from a separate
 * set of connection serializers. The test checks that the key id and the enabled flag of the
 * metric's data object survive the round trip.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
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

class ClientServerMetricReferenceSerializer30Test {

	@Test
	void anEnabledMetricIsReadBackEnabled() throws IOException {
		// Creating the JVM metric group supplies the group key id, which the lookup below needs to
		// find the metric inside that group.
		String jvm = MetricGroupFactory.instance().createJvmMetricGroup().getKeyId();
		MetricReference metric = MetricGroupFactory.instance().findMetricByMetricAndMetricGroupKeyId("Loaded Classes", jvm);
		// This guards the premise: if the metric were not enabled to begin with, the final
		// assertion would not show the flag being carried.
		assertTrue(metric.getDataObjectReadOnly().isEnabled());

		ClientServerMetricReferenceSerializer30<ClientServerEmitterInterface, ClientServerResolverInterface> serializer =
				new ClientServerMetricReferenceSerializer30<>(Version.current);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The emitter and, below, the resolver come from two separate connectionSerializers calls,
		// so writer and reader do not share one handler instance.
		serializer.serialize(metric, new DataOutputStreamWrapper(new DataOutputStream(bytes)), ClientServerStreams.connectionSerializers().getEmitter());
		MetricReference read = serializer.deserialize(new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))),
				ClientServerStreams.connectionSerializers().getResolver());

		assertEquals("Loaded Classes", read.getKeyId());
		assertTrue(read.getDataObjectReadOnly().isEnabled());
	}
}
