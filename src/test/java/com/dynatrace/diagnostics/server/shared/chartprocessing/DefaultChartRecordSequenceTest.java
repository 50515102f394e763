/*
 * Exercises DefaultChartRecordSequence: adding records unsorted and sorted, put replacing an
 * overlapping tail, range views and subsets, clamping, an empty sequence, and sorted subsets with
 * repeated timestamps, plus the NaN ordering of the value comparator.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DefaultChartRecordSequenceTest {

	private static List<Long> xs(List<ChartRecord<Double>> records) {
		List<Long> result = new ArrayList<>();
		for (ChartRecord<Double> record : records) {
			result.add(record.getX());
		}
		return result;
	}

	/**
	 * Builds a sequence from x values, each record holding x / 10; records are added with false,
	 * and the first test expects them to come out in x order once read.
	 */
	private static ChartRecordSequence<Double> sequence(long... xs) {
		ChartRecordSequence<Double> sequence = new DefaultChartRecordSequence<>();
		for (long x : xs) {
			sequence.addChartRecord(new DefaultChartRecord<>(x, x / 10.0), false);
		}
		return sequence;
	}

	@Test
	void unsortedRecordsAreSortedThenMergedAndViewed() {
		ChartRecordSequence<Double> own = sequence(30, 10);
		own.addChartRecord(new DefaultChartRecord<>(20L, 2.0), true);
		assertEquals(Arrays.asList(10L, 20L, 30L), xs(own.getAll()));
		assertEquals(10L, own.getFirst().getX());
		assertEquals(30L, own.getLast().getX());

		// newer data replaces the overlap: records from the appended first x on are dropped
		own.put(sequence(25, 35));
		// Starting from 10, 20, 30, the put's first x is 25, so 30 is dropped and 25 and 35 are
		// appended.
		assertEquals(Arrays.asList(10L, 20L, 25L, 35L), xs(own.getAll()));

		// view is [from, to), subset is [start, end]
		assertEquals(Arrays.asList(20L, 25L), xs(own.getView(15, 35)));
		assertEquals(Arrays.asList(20L, 25L, 35L), xs(own.subset(15, 35)));

		own.clamp(20, 35);
		// clamp(20, 35) drops 10 and also 35, so its upper bound is excluded here, as in the view.
		assertEquals(Arrays.asList(20L, 25L), xs(own.getAll()));
	}

	@Test
	void emptySequenceHasNoEndsAndTakesAllOfAPut() {
		ChartRecordSequence<Double> empty = new DefaultChartRecordSequence<>();
		assertTrue(empty.isEmpty());
		assertNull(empty.getFirst());
		assertTrue(empty.getView(0, 100).isEmpty());

		empty.put(sequence(5, 15));
		assertEquals(Arrays.asList(5L, 15L), xs(empty.getAll()));
	}

	@Test
	void sortedSubsetKeepsOneRecordPerTimestamp() {
		ChartRecordSequence<Double> sequence = sequence(10, 20, 20, 40);
		assertEquals(4, sequence.size());
		// Of 10, 20, 20, 40 only 10 and the two 20s lie in [10, 30], and the two records at 20
		// collapse into one, giving 2 while size still counts all 4.
		assertEquals(2, sequence.getSortedSubset(10, 30).size());
	}

	@Test
	void valueComparatorPutsNaNLast() {
		List<ChartRecord<Double>> records = new ArrayList<>(Arrays.<ChartRecord<Double>>asList(
				new DefaultChartRecord<>(1L, Double.NaN), new DefaultChartRecord<>(2L, 3.0), new DefaultChartRecord<>(3L, -1.0)));
		records.sort(ChartRecordValueComparator.INSTANCE);
		// Values sort ascending with NaN after all numbers: -1.0 at x 3, then 3.0 at x 2, then NaN
		// at x 1.
		assertEquals(Arrays.asList(3L, 2L, 1L), xs(records));
	}
}
