/*
 * Drives the JMX introspection end to end against the platform MBean server, from a subscription
 * command through the metric event and the probe. The other tests go directly into JmxSubscription
 * and MBeanAttributeReader, using a Counts MBean that the tests register themselves.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.management.ObjectName;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JMXIntrospectionTest {

	/**
	 * The interface name must be the class name plus MBean for the platform server to accept
	 * Counts as a standard MBean.
	 */
	public interface CountsMBean {
		long getCount();

		long getCountMax();

		List<Object> getValues();
	}

	public static class Counts implements CountsMBean {
		public long getCount() {
			return 5;
		}

		public long getCountMax() {
			return 100;
		}

		public List<Object> getValues() {
			// The list mixes text with numbers, so a sum over it must skip "n/a" and add 5 + 7 =
			// 12.
			return new ArrayList<Object>(Arrays.asList("n/a", 5L, 7L));
		}
	}

	private static final String COUNTS = "test:type=Counts";

	@BeforeAll
	static void startAgent() {
		NativeAgentStandIn.start(42);
	}

	private static void registerCounts() throws Exception {
		// The platform server lives for the whole JVM and rejects a second registration under the
		// same name, so each test registers only if no earlier one did.
		if (!ManagementFactory.getPlatformMBeanServer().isRegistered(new ObjectName(COUNTS))) {
			ManagementFactory.getPlatformMBeanServer().registerMBean(new Counts(), new ObjectName(COUNTS));
		}
	}

	/** A subscription as the server sends it: sum of java.lang:type=Runtime's attribute. */
	private static byte[] runtimeSubscription(String attribute, int runtimeId) throws IOException {
		// writeUTF writes each string as a two-byte length plus modified UTF-8, so the sequence of
		// writes here is the byte layout the subscription command reads.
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
		// The test expects 200 from the subscription command, then discards any events that the
		// command itself sent.
		assertEquals(200, Controller.handleCommand(54, 0, ByteBuffer.wrap(runtimeSubscription("StartTime", 77))));
		StandInEvents.take();

		// Reads every subscribed measure and writes exactly one event for the single subscription
		// made above.
		EventSender.addExtendedJmxMetricEvent();

		List<StandInEvents.Event> events = StandInEvents.take();
		assertEquals(1, events.size());
		assertEquals(54, events.get(0).type);
		ByteBuffer b = events.get(0).buffer();
		assertEquals(1, b.getInt());
		// The runtime id 77 given in the subscription comes back in the event, and the long after
		// the single byte equals the JVM start time.
		assertEquals(77, b.getInt());
		assertEquals(7, b.get());
		assertEquals(startTime, b.getLong());

		// the probe of the same measure answers with its value as text
		ByteBuffer probe = ByteBuffer.allocate(1 + runtimeSubscription("StartTime", 78).length);
		probe.put((byte) 0).put(runtimeSubscription("StartTime", 78)).flip();
		assertEquals(Long.toString(startTime), ((Agent) Agent.getInstance()).probeMeasure(probe));
	}

	@Test
	void theProbeSumsTheNumbersOfAnAttributePathThatAlsoHoldsText() throws Exception {
		registerCounts();
		HashMap<String, String> keys = new HashMap<String, String>();
		keys.put("type", "Counts");
		// The attribute path toArray() turns the Values list into array elements, and the sum over
		// its numbers gives "12" as text.
		JmxSubscription sum = new JmxSubscription("test", keys, new ArrayList<Object>(), "Values", (byte) 1,
				new JMXManagementUtil.AttributePath("toArray()"), 79);

		assertEquals("12", JMXIntrospection.probeJmxMeasure(sum));
	}

	@Test
	void anAttributeFoundByItsFirstLetterTakesNoValueOfALongerName() throws Exception {
		registerCounts();
		// The key "count" is lower-case, so the reader has to find Count and still give 5, not
		// take the 100 of the longer name CountMax.
		SubscriptionManager.JMXSubscription count = new SubscriptionManager.JMXSubscription(80, (short) 1);
		SubscriptionManager.JMXSubscription countMax = new SubscriptionManager.JMXSubscription(81, (short) 1);
		HashMap<Object, Object> subscriptions = new HashMap<Object, Object>();
		subscriptions.put(new JMXManagementUtil.JMXAttributeSubscriptionKey("count", new JMXManagementUtil.AttributePath("")),
				new ArrayList<Object>(Arrays.asList(count)));
		subscriptions.put(new JMXManagementUtil.JMXAttributeSubscriptionKey("CountMax", new JMXManagementUtil.AttributePath("")),
				new ArrayList<Object>(Arrays.asList(countMax)));

		// Finds the Counts MBean by its object name, and the first server pair found is read for
		// both subscriptions at once.
		List<?> pairs = MBeanCache.searchMatchingMBeans(new ObjectNameWrapper(COUNTS));
		MBeanAttributeReader.readMBeanAttribute((MBeanCache.MBeanMBeanServerPair) pairs.get(0), subscriptions);

		assertEquals(5, count.getRawMeasureValue().getAggregatedValue().getLongValue());
		assertEquals(100, countMax.getRawMeasureValue().getAggregatedValue().getLongValue());
	}
}
