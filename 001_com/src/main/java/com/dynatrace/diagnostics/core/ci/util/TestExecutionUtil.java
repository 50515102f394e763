package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.core.ci.common.TestMeasuresAggregatedStatus;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestExecutionDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestMeasureDTO;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public final class TestExecutionUtil {

	private TestExecutionUtil() {
	}

	/**
	 * Finds the last (latest wrt to timestamp) {@link TestExecutionDTO} from a list of executions.
	 * <code>null</code> if <code>testExecutions</code> is null or empty.
	 */
	public static TestExecutionDTO findLast(Collection<TestExecutionDTO> aTestExecutions) {
		if (CollectionUtils.isEmpty(aTestExecutions)) {
			return null;
		}

		// Sorting descending puts the newest execution at index 0. The sort is stable, so among
		// equal timestamps the one met first in the input wins.
		return Iterables.get(sortByTimestampDescending(aTestExecutions), 0, null);
	}

	/**
	 * Finds the penultimate (wrt to timestamp) {@link TestExecutionDTO} from a list of executions.
	 * <code>null</code> if <code>testExecutions</code> is less than 2.
	 */
	public static TestExecutionDTO findPenultimate(Collection<TestExecutionDTO> aTestExecutions) {
		// A null collection has size 0 here and also returns null.
		if (CollectionUtils.size(aTestExecutions) < 2) {
			return null;
		}

		return Iterables.get(sortByTimestampDescending(aTestExecutions), 1, null);
	}

	/**
	 * Find test execution in specified collection that would be previous for item with specified timestamp.
	 * 
	 * @return <code>null</code> if no test executions found.
	 */
	public static TestExecutionDTO findPrevious(Collection<TestExecutionDTO> aTestExecutions, long aTimestamp) {
		if (CollectionUtils.isEmpty(aTestExecutions)) {
			return null;
		}

		for (TestExecutionDTO execution : sortByTimestampDescending(aTestExecutions)) {
			// In descending order the first strictly earlier execution is the closest one before
			// the timestamp; executions with an equal timestamp are never returned.
			if (execution.getTimestamp() < aTimestamp) {
				return execution;
			}
		}

		return null;
	}

	/**
	 * Find test execution that was executed before specified one.
	 * 
	 * @return <code>null</code> if no test executions found or specified execution is main.
	 */
	public static TestExecutionDTO findPrevious(TestExecutionDTO testExecution) {
		if (testExecution == null) {
			return null;
		}

		// getTest() must not be null. Because the comparison is strict, an execution with the same
		// timestamp, including this one, is never returned.
		return findPrevious(testExecution.getTest().getExecutions(), testExecution.getTimestamp());
	}

	// sort list descending by timestamp
	private static class DescendingComparator implements Comparator<TestExecutionDTO> {
		/**
		 * The comparator holds no state, so one shared instance serves all sorts.
		 */
		public static final DescendingComparator INSTANCE = new DescendingComparator();

		@Override
		public int compare(TestExecutionDTO o1, TestExecutionDTO o2) {
			// Arguments are swapped for descending order. Long.compare avoids the overflow that
			// subtracting timestamps could cause.
			return Long.compare(o2.getTimestamp(), o1.getTimestamp());
		}
	}

	private static List<TestExecutionDTO> sortByTimestampDescending(Collection<TestExecutionDTO> aTestExecutions) {
		final List<TestExecutionDTO> list = Lists.newArrayList(aTestExecutions);
		Collections.sort(list, DescendingComparator.INSTANCE);
		return list;
	}

	/**
	 * Parses filter string to two numbers from measure filter and metric filter.
	 * <p>
	 * Numbers are split by ";".
	 * 
	 * @return Array with 2 integer values;
	 */
	public static Integer[] parseFilterString(String filterString) {
		// Both entries stay null for empty input or input without ';'.
		Integer[] result = new Integer[] { null, null };

		// if parameter is empty we have complete result
		if (StringUtils.isEmpty(filterString))
			return result;

		// find delimiter
		int splitPos = filterString.indexOf(';');
		if (splitPos < 0) {
			return result;
		}

		// split string to parts and parse values
		String originalValue = filterString.substring(0, splitPos);
		String hardValue = filterString.substring(splitPos + 1);

		// Only the first ';' splits. Both parts must parse as integers, otherwise
		// NumberFormatException is thrown: "3;" and "1;2;3" both throw, while "3;7" gives {3, 7}.
		result[0] = Integer.parseInt(originalValue);
		result[1] = Integer.parseInt(hardValue);

		return result;
	}

	/**
	 * Extracts list of metrics ids from test execution measures (simple and external).
	 * 
	 * @param execution
	 * @return List of extracted ids.
	 */
	public static Set<String> extractMetricIds(TestExecutionDTO execution) {
		// Simple measures contribute "group - metric" and external ones their definition name;
		// equal strings collapse into one entry.
		Set<String> metricIds = new HashSet<>();

		//
		// simple measures
		for (TestMeasureDTO measureDTO : execution.getMeasures()) {
			metricIds.add(MeasureUtil.getMeasureDescription(measureDTO.getUmi().getMeasureReference()));
		}

		//
		// external measures
		for (ExternalMeasureDTO measureDTO : execution.getExternalMeasures()) {
			metricIds.add(measureDTO.getMeasureDefinition().getName());
		}

		return metricIds;
	}

	/**
	 * Finds the highest upper bound violation counter in test execution measures.
	 * 
	 * @param execution
	 *            - Execution to check against.
	 * @return Int - highest upper bound violation counter
	 */
	public static int calculateDegraded(final TestExecutionDTO execution) {
		// Starting at zero means no measures, or only non-positive counters, give 0.
		int degradedPercent = 0;

		for (TestMeasureDTO measure : execution.getMeasures()) {
			if (degradedPercent < measure.getViolatedMaxCounter()) {
				degradedPercent = measure.getViolatedMaxCounter();
			}
		}

		return degradedPercent;
	}

	/**
	 * Finds the highest lower bound violation counter in test execution measures.
	 * 
	 * @param execution
	 *            - Execution to check against.
	 * @return Int - highest lower bound violation counter
	 */
	public static int calculateImproved(TestExecutionDTO execution) {
		// Starting at zero means no measures, or only non-positive counters, give 0.
		int improvedPercent = 0;

		for (TestMeasureDTO measure : execution.getMeasures()) {
			if (improvedPercent < measure.getViolatedMinCounter()) {
				improvedPercent = measure.getViolatedMinCounter();
			}
		}

		return improvedPercent;
	}
	

	/**
	 * Calculates value of highest volatility between all measures. Percent.
	 * 
	 * @param execution
	 * @return Double - Percent of volatility of value.
	 */
	public static BigDecimal calculateVolatilityPercent(TestExecutionDTO execution) {
		//
		// search for highest volatility
		
		double volatility = 0;
		
		for (TestMeasureDTO measure : execution.getMeasures()) {
			// Measures are compared by magnitude, but the signed value is kept: -0.3 beats 0.2 and
			// is returned as -0.3. Null volatility is skipped, and on a tie the earlier measure
			// stays.
			if (measure.getVolatility() != null && Math.abs(volatility) < Math.abs(measure.getVolatility())) {
				volatility = measure.getVolatility();
			}
		}
		
		return BigDecimal.valueOf(volatility);
	}
	

	/**
	 * Returns the measure violation of specified execution with the highest absolute value.
	 * 
	 * @return signed ratio, that shows, how much the value violated its bounds.
	 */
	public static BigDecimal calculateViolationPercent(TestExecutionDTO execution) {
		double highestDegradation = 0;

		for (TestMeasureDTO measureDTO : execution.getMeasures()) {
			double measureDegradation = TestMeasureDTOUtil.calculateViolationPercent(measureDTO);

			// Same rule as for volatility: the largest magnitude wins and its sign is kept, so a
			// larger improvement can outrank a smaller degradation.
			if (Math.abs(highestDegradation) < Math.abs(measureDegradation)) {
				highestDegradation = measureDegradation;
			}
		}

		return BigDecimal.valueOf(highestDegradation);
	}
	

	/**
	 * Returns aggregated status of test execution.
	 * 
	 * @return
	 */
	public static TestMeasuresAggregatedStatus getAggregatedStatus(TestExecutionDTO testExecution) {
		if (testExecution == null) {
			return null;
		}
		// The invalidated check comes first, so an invalidated execution that also failed reports
		// INVALIDATED.
		if (testExecution.isInvalidated()) {
			return TestMeasuresAggregatedStatus.INVALIDATED;
		}
		if (testExecution.isFailed()) {
			return TestMeasuresAggregatedStatus.FAILED;
		}
		return testExecution.getMeasuresAggregatedStatus();
	}

}
