/*
 * Sends a profile whose subscription holds one JMX measure of the Loaded Classes metric in the JVM
 * group over the client-server stream, and checks that the read profile, once cloned, still holds
 * exactly that one measure.
 */
package com.dynatrace.diagnostics.core.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.realtime.measures.JmxMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.server.serialization.ClientServerStreams;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;

import org.junit.jupiter.api.Test;

class AgentGroupReferenceSerializer30Test {

	@Test
	void profileWithAMeasureOfAllAgentsReadOverTheStreamPassesItsIntegrityCheck() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		String jvm = MetricGroupFactory.instance().createJvmMetricGroup().getKeyId();
		// The JmxMeasure is built from the metric alone with no agent given, which is the measure
		// of all agents the test name refers to.
		profile.getMeasureSubscription().add(new MeasureReference<>("Loaded Classes",
				new JmxMeasure(MetricGroupFactory.instance().findMetricByMetricAndMetricGroupKeyId("Loaded Classes", jvm))));

		ApplicationConfig read = ClientServerStreams.readOverTheStream(profile);

		assertEquals(1, read.clone().getMeasureSubscription().size());
	}
}
