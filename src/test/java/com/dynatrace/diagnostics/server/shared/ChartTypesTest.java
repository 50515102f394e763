/*
 * Checks that looking up the heat chart id returns the HEAT_CHART constant itself, compared by
 * identity.
 */
package com.dynatrace.diagnostics.server.shared;

import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class ChartTypesTest {

	@Test
	void heatChartIsFoundByItsId() {
		assertSame(ChartTypes.HEAT_CHART, ChartTypes.getChartType(ChartTypeId.HeatChart));
	}
}
