/*
 * Checks that merging two StatisticalChartRecords adds their sums and counts and derives the
 * average from the merged totals.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.dynatrace.diagnostics.sdk.units.Aggregation;

class StatisticalChartRecordTest {

	@Test
	void mergedAverageIsWeightedByCount() {
		// one value 2 and three values 4: sum 14 over count 4
		StatisticalChartRecord one = new StatisticalChartRecord(1000L, 2.0, 2.0, 2.0, 2.0, 1L, Aggregation.Avg);
		// Sum 12 over count 3 stands for three values of 4. Averaging the two averages would give
		// 3, not the asserted 3.5.
		StatisticalChartRecord three = new StatisticalChartRecord(1000L, 4.0, 4.0, 4.0, 12.0, 3L, Aggregation.Avg);

		StatisticalChartRecord merged = one.merge(three);

		assertEquals(14.0, merged.getSum(), 1e-9);
		assertEquals(4L, merged.getCount());
		assertEquals(3.5, merged.getAvg(), 1e-9);
	}
}
