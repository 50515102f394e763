/*
 * Checks that a Measure-mode column key built from a list of chart source configurations gets the
 * same display name as one built from the first configuration alone. Each configuration wraps a
 * dynamic proxy of the measure chart source that answers only the name and measure identifier
 * calls, so the factory sees only those two values.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix.table.key;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.DynamicMeasureMatrixTableConfig.ColumnMode;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ColumnKeyFactoryTest {

	private static ChartSourceConfiguration config(String name) {
		LightweightUniqueMeasureIdentifier lumi = new LightweightUniqueMeasureIdentifier("sys", "key", "agent", "host",
				"metric", "group", "parent", "collector");
		// Every call other than getName and getLightweightUniqueMeasureIdentifier returns null, so
		// a call to any method with a primitive result, hashCode included, would throw
		// NullPointerException on unboxing.
		MeasureChartSource source = (MeasureChartSource) Proxy.newProxyInstance(MeasureChartSource.class.getClassLoader(),
				new Class<?>[] { MeasureChartSource.class },
				(proxy, method, args) -> method.getName().equals("getName") ? name
						: method.getName().equals("getLightweightUniqueMeasureIdentifier") ? lumi : null);
		// A random id per call makes two configurations with the same name differ only by id.
		return new ChartSourceConfiguration(UUID.randomUUID(), source);
	}

	@Test
	void measureKeyFromConfigListHasTheSameTitleAsFromOneConfig() {
		ChartSourceConfiguration first = config("Response Time");
		ColumnKey single = ColumnKeyFactory.createColumnKey(ColumnMode.Measure, first);
		ColumnKey list = ColumnKeyFactory.createColumnKey(ColumnMode.Measure, Arrays.asList(first, config("Response Time")));
		assertEquals("Response Time", single.getDisplayName());
		assertEquals(single.getDisplayName(), list.getDisplayName());
	}
}
