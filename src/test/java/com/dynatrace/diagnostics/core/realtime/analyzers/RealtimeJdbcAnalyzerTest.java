/*
 * Checks that the JDBC analyzer's default measures for a node without captured arguments number
 * one per metric of the JDBC group, and that they carry an empty SQL string.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroups;
import com.dynatrace.diagnostics.core.timeseries.LimitedTimeSeriesRecordProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

class RealtimeJdbcAnalyzerTest {

	@Test
	void defaultMeasuresForANodeWithoutArgumentsHaveAnEmptySql() {
		MetricGroupReference group = (MetricGroupReference) MetricGroups.createJdbcMetricGroup(new HashMap<>());
		// One proxy implements all three service interfaces. Methods returning boolean answer
		// false and all others answer null, so the same object serves as aggregator and measure
		// center.
		Object services = Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Aggregator.class, LimitedTimeSeriesRecordProvider.class, MeasureCenterInterface.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.FALSE : null);
		RealtimeJdbcAnalyzer analyzer = new RealtimeJdbcAnalyzer((Aggregator) services, () -> "system", group, (MeasureCenterInterface) services);

		// e.g. a commit() call: a database node without captured arguments
		ArrayList<MeasureReference<?>> measures = analyzer.getDefaultMeasuresForNodeInfo(new NodeInfo(), false);

		// One default measure is expected for each metric in the group.
		assertEquals(group.size(), measures.size());
		// The SQL must equal the empty string; a null SQL would fail this check.
		assertEquals("", ((JdbcMeasure) measures.get(0).getMeasure()).getSql());
	}
}
