/*
 * Round-trips a profile with two JMX measures of the JVM metric group, one without an agent and
 * one bound to an agent name and host. It checks that each measure's key, metric key, metric group
 * key, agent name and agent host survive.
 */
package com.dynatrace.diagnostics.core.serialization.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.server.serialization.ClientServerStreams;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractMeasureReferenceSerializer30Test {

	@Test
	void profileReadOverTheStreamKeepsItsMeasuresMetricGroupAndAgent() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		// The JVM metric group's key also forms part of the expected strings.
		String jvm = MetricGroupFactory.instance().createJvmMetricGroup().getKeyId();
		profile.getMeasureSubscription().add(new MeasureReference<>("Loaded Classes",
				new JmxMeasure(MetricGroupFactory.instance().findMetricByMetricAndMetricGroupKeyId("Loaded Classes", jvm))));
		profile.getMeasureSubscription().add(new MeasureReference<>("Unloaded Classes",
				new JmxMeasure(MetricGroupFactory.instance().findMetricByMetricAndMetricGroupKeyId("Unloaded Classes", jvm)), "shop-agent", "shop-host", ""));

		ApplicationConfig read = ClientServerStreams.readOverTheStream(profile);

		List<String> measures = new ArrayList<String>();
		for (MeasureReferenceInterface<?> measure : read.getMeasureSubscription()) {
			measures.add(measure.getKeyId() + "|" + measure.getMetricKeyId() + "|" + measure.getMetricGroupKeyId() + "|"
					+ measure.getAgentName() + "|" + measure.getAgentHost());
		}
		// Sorting with a null comparator uses natural order, so the check does not depend on the
		// subscription's order.
		measures.sort(null);
		// The unbound measure reads back an empty agent name and host, not null, which would print
		// as "null".
		assertEquals(List.of("Loaded Classes|Loaded Classes|" + jvm + "||", "Unloaded Classes|Unloaded Classes|" + jvm + "|shop-agent|shop-host"), measures);
	}
}
