/*
 * Checks that a JNDI analyzer subscribed to the CPU Time metric of one lookup name books a node's
 * CPU time, not its total time, when the node carries a JNDI attachment with that lookup name. One
 * dynamic proxy stands in for the aggregator, the time-series provider and the measure center. An
 * anonymous subclass overrides addPathMeasurement to collect each booked value in a list instead
 * of storing it. The node is an anonymous ExecPathNode whose path carries an agent record and
 * whose times are fixed, so the list shows which time was taken and how often.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.JndiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroups;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

class RealtimeJndiAnalyzerTest {

	@Test
	void cpuTimeMeasureRecordsTheNodesCpuTime() {
		MetricGroupReference group = (MetricGroupReference) MetricGroups.createJndiMetricGroup(new HashMap<>());
		// Methods returning boolean answer Boolean.FALSE because a null from the proxy cannot be
		// unboxed to a primitive boolean; every other method answers null.
		Object services = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Aggregator.class, LimitedTimeSeriesRecordProvider.class, MeasureCenterInterface.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		List<Double> booked = new ArrayList<Double>();
		RealtimeJndiAnalyzer analyzer = new RealtimeJndiAnalyzer((Aggregator) services, () -> "system", group, (MeasureCenterInterface) services) {
			@Override
			protected void addPathMeasurement(UniqueMeasureIdentifierInterface umi, double value) {
				booked.add(value);
			}
		};
		// The lookup name here must equal the one set on the attachment below for the node to
		// match this measure.
		analyzer.subscribeMeasure(new MeasureReference<JndiMeasure>(new JndiMeasure(group.get("CPU Time"), "java:comp/env/jdbc/orders")));

		ExecPath path = new ExecPath();
		path.setTagAgent(new ServerAgentRecord(null, 1, "shop-agent", "localhost", 4711, 1, 0L, 0L, 0L, 1.0, null));
		JNDINodeAttachment attachment = new JNDINodeAttachment();
		attachment.setLookupName("java:comp/env/jdbc/orders");
		ExecPathNode node = new ExecPathNode() {
			@Override
			public ExecPath getExecPath() {
				return path;
			}

			@Override
			public double getTotalTime() {
				// Total time 8.0 differs from CPU time 3.0, so the expected 3.0 entries show that
				// the CPU Time metric read getTotalCPUTime.
				return 8.0;
			}

			@Override
			public double getTotalCPUTime() {
				return 3.0;
			}
		};
		node.addNodeAttachment(attachment);

		analyzer.analyzeExecPathNode(node, false, false);

		// booked on the subscribed measure and on its per-agent copy
		assertEquals(List.of(3.0, 3.0), booked);
	}
}
