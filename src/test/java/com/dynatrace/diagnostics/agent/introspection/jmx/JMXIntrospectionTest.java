package com.dynatrace.diagnostics.agent.introspection.jmx;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.agent.Agent;
import com.dynatrace.diagnostics.agent.Controller;
import com.dynatrace.diagnostics.agent.EventSender;
import com.dynatrace.diagnostics.agent.standin.NativeAgentStandIn;
import com.dynatrace.diagnostics.agent.standin.StandInEvents;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JMXIntrospectionTest {

	@BeforeAll
	static void startAgent() {
		NativeAgentStandIn.start(42);
	}

	/** A subscription as the server sends it: sum of java.lang:type=Runtime's attribute. */
	private static byte[] runtimeSubscription(String attribute, int runtimeId) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeUTF("java.lang");
		out.writeInt(1);
		out.writeUTF("type");
		out.writeUTF("Runtime");
		out.writeInt(0);
		out.writeUTF(attribute);
		out.writeByte(1);
		out.writeUTF("");
		out.writeInt(runtimeId);
		out.flush();
		return bytes.toByteArray();
	}

	@Test
	void readsSubscribedMeasureFromPlatformMBeanServer() throws IOException {
		long startTime = ManagementFactory.getRuntimeMXBean().getStartTime();
		assertEquals(200, Controller.handleCommand(54, 0, ByteBuffer.wrap(runtimeSubscription("StartTime", 77))));
		StandInEvents.take();

		EventSender.addExtendedJmxMetricEvent();

		List<StandInEvents.Event> events = StandInEvents.take();
		assertEquals(1, events.size());
		assertEquals(54, events.get(0).type);
		ByteBuffer b = events.get(0).buffer();
		assertEquals(1, b.getInt());
		assertEquals(77, b.getInt());
		assertEquals(7, b.get());
		assertEquals(startTime, b.getLong());

		// the probe of the same measure answers with its value as text
		ByteBuffer probe = ByteBuffer.allocate(1 + runtimeSubscription("StartTime", 78).length);
		probe.put((byte) 0).put(runtimeSubscription("StartTime", 78)).flip();
		assertEquals(Long.toString(startTime), ((Agent) Agent.getInstance()).probeMeasure(probe));
	}
}
