/*
 * Checks that the JNDI analyzer books a lookup node's CPU time, not its total time, to a CPU Time
 * measure for the node's lookup name. Proxies with null answers stand in for the measure center
 * and the path node. The analyzer's addPathMeasurement is overridden to collect the values booked
 * instead of recording them.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.JndiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroups;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;

class JndiNamingAnalyzerTest {

	@Test
	void cpuTimeMeasureRecordsTheLookupsCpuTime() {
		// The group is built from an empty map, and its "CPU Time" metric is taken below for the
		// measure under test.
		MetricGroupReferenceInterface group = MetricGroups.createJndiMetricGroup(new HashMap<>());
		MeasureCenterInterface center = (MeasureCenterInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MeasureCenterInterface.class }, (proxy, method, args) -> null);
		List<Double> booked = new ArrayList<Double>();
		JndiNamingAnalyzer analyzer = new JndiNamingAnalyzer(new CallStackContext(null, null, () -> "system", center, null, group, null)) {
			@Override
			protected void addPathMeasurement(UniqueMeasureIdentifierInterface umi, double value) {
				// Collects each value so the test can see exactly what umiMatch booked and how
				// often.
				booked.add(value);
			}
		};
		JNDINodeAttachment attachment = new JNDINodeAttachment();
		attachment.setLookupName("java:comp/env/jdbc/orders");
		ProcessibleExecPathNode node = (ProcessibleExecPathNode) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ProcessibleExecPathNode.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getFirstNodeAttachment": return attachment;
					case "getTotalTime": return 8.0;
					case "getTotalCPUTime": return 3.0;
					default: return null;
					}
				});
		UniqueMeasureIdentifier cpuTime = new UniqueMeasureIdentifier("system",
				new MeasureReference<JndiMeasure>(new JndiMeasure(group.get("CPU Time"), "java:comp/env/jdbc/orders")));

		// umiMatch is called directly with the analyzer info derived from the same node.
		analyzer.umiMatch(cpuTime, analyzer.getAnalyzerInfo(node), node);

		// Exactly one value is booked, and it is 3.0, the CPU time rather than the 8.0 total.
		assertEquals(List.of(3.0), booked);
	}
}
