/*
 * Helpers over test executions that collect the distinct measure identifiers they use, sort them
 * by timestamp then id, gather the executions behind a set of measures, build a localized one-line
 * status summary and find an execution's measure by identifier or definition. The summary runs
 * from getTestSummary through getStatusDescription to getStatusMessages, which counts measure
 * statuses and picks texts from Messages. The resulting status text is then merged with the short
 * test name into a pattern from the same bundle.
 */
package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.core.ci.dto.BaseMeasureDTO;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDTO;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDefinitionDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestExecutionDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestMeasureDTO;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.builder.CompareToBuilder;

/**
 * Contains helper function for {@link TestExecutionDTO}
 * 
 *
 */
public final class TestExecutionDTOUtil {

	private TestExecutionDTOUtil() {
	}

	/**
	 * Scans executions for used UMIs.
	 */
	public static Iterable<UniqueMeasureIdentifierInterface> extractUMIs(Collection<TestExecutionDTO> testExecutions) {
		// The set drops identifiers repeated across executions, so the returned iterable follows
		// HashSet order, not execution order.
		final Set<UniqueMeasureIdentifierInterface> umis = new HashSet<>();
		for (TestExecutionDTO testMeasureData : testExecutions) {
			for (TestMeasureDTO measure : testMeasureData.getMeasures()) {
				umis.add(measure.getUmi());
			}
		}

		return umis;
	}

	/**
	 * Returns list of sorted executions
	 * 
	 * @param testExecutions
	 * @return
	 */
	public static List<TestExecutionDTO> sortExecutions(Collection<TestExecutionDTO> testExecutions) {
		// Copies into a new list so that sorting does not reorder the caller's collection.
		List<TestExecutionDTO> list = new ArrayList<>(testExecutions);
		sortChronologically(list);
		return list;
	}

	/**
	 * Sorts executions by Timestamps and Ids
	 * 
	 * @param executions
	 */
	private static void sortChronologically(final List<TestExecutionDTO> executions) {
		Collections.sort(executions, new Comparator<TestExecutionDTO>() {
			@Override
			public int compare(final TestExecutionDTO aExecution1, final TestExecutionDTO aExecution2) {
				CompareToBuilder compareBuilder = new CompareToBuilder();
				// CompareToBuilder keeps the first non-equal comparison, so ids decide only when
				// timestamps are equal, which gives a stable order whatever the input order.
				compareBuilder.append(aExecution1.getTimestamp(), aExecution2.getTimestamp());
				// if by time there is no difference, we also compare ids to
				// ensure that result is consistent
				compareBuilder.append(aExecution1.getId(), aExecution2.getId());
				return compareBuilder.toComparison();
			}
		});

	}

	/**
	 * Extracts all distinctive executions for given measures
	 * 
	 * @param measures
	 * @return
	 */
	public static List<TestExecutionDTO> extractExecutions(Collection<? extends BaseMeasureDTO> measures) {
		// An execution shared by several measures is kept once, by TestExecutionDTO's equals and
		// hashCode; sortExecutions then puts the set back into chronological order.
		final Set<TestExecutionDTO> executions = Sets.newHashSet();
		for (BaseMeasureDTO measure : measures) {
			executions.add(measure.getTestExecution());
		}
		return TestExecutionDTOUtil.sortExecutions(executions);
	}
	

	public static String getTestSummary(final TestExecutionDTO testExecution) {
		if (testExecution == null) {
			return null;
		}

		String pattern = Messages.TestExecutionDTOUtil_TEST_STATUS_STRING_WITH_TEST_NAME_AND_TEST_STATUS;
		
		// The short test name and the status text are passed to the pattern in that order.
		String testName = TestUtil.getShortTestName(testExecution.getTest());
		String status = getStatusDescription(testExecution);

		return TextUtils.merge(pattern, new Object[] { testName, status });
	}

	private static String getStatusDescription(final TestExecutionDTO testExecution) {
		List<String> parts = new ArrayList<>();

		// A failed execution reports only the failed text; its measure statuses are not examined.
		if (testExecution.isFailed()) {
			parts.add(Messages.TestExecutionDTOUtil_TEST_STATUS_FAILED);
		}

		else {
			parts.addAll(getStatusMessages(testExecution.getMeasures()));
		}

		// The parts list is empty when the execution has not failed and no measure is degraded,
		// improved or volatile.
		return TextUtils.enumerate(parts);
	}

	private static List<String> getStatusMessages(List<TestMeasureDTO> measures) {
		List<String> parts = new ArrayList<>();

		// Counts only degraded, improved and volatile measures; any other status falls to the
		// default branch.
		int volatileCounter = 0;
		int degradedCounter = 0;
		int improvedCounter = 0;

		for (TestMeasureDTO measure : measures) {
			switch (measure.getStatus()) {
				case DEGRADED:
					degradedCounter++;
					break;
				case IMPROVED:
					improvedCounter++;
					break;
				case VOLATILE:
					volatileCounter++;
					break;
				default:
					break;
			}
		}

		// volatility
		if (volatileCounter > 0) {
			// Volatility takes precedence: one volatile, two degraded and one improved measure
			// give volatile, partly degraded, partly improved.
			parts.add(Messages.TestExecutionDTOUtil_TEST_STATUS_VOLATILE);

			if (degradedCounter > 0) {
				parts.add(Messages.TestExecutionDTOUtil_TEST_STATUS_PARTLY_DEGRADED);
			}

			if (improvedCounter > 0) {
				parts.add(Messages.TestExecutionDTOUtil_TEST_STATUS_PARTLY_IMPROVED);
			}
		}

		// degradation
		else if (degradedCounter > 0) {
			// Without volatile measures, two degraded and one improved give degraded plus partly
			// improved, while only improved measures give the improved text alone.
			parts.add(Messages.TestExecutionDTOUtil_TEST_STATUS_DEGRADED);

			if (improvedCounter > 0) {
				parts.add(Messages.TestExecutionDTOUtil_TEST_STATUS_PARTLY_IMPROVED);
			}
		}

		// improvement
		else if (improvedCounter > 0) {
			parts.add(Messages.TestExecutionDTOUtil_TEST_STATUS_IMPROVED);
		}

		return parts;
	}
	
	public static TestMeasureDTO findMeasure(TestExecutionDTO testExecution, UniqueMeasureIdentifierInterface umi) {
		if (testExecution == null) {
			return null;
		}
		
		for (TestMeasureDTO measure : testExecution.getMeasures()) {
			// Uses equals on the identifier and returns the first match; null when the execution
			// is null or nothing matches.
			if (measure.getUmi().equals(umi)) {
				return measure;
			}
		}

		return null;
	}
	
	public static ExternalMeasureDTO findMeasure(TestExecutionDTO execution, ExternalMeasureDefinitionDTO definition) {
		if (execution == null) {
			return null;
		}
		
		for (ExternalMeasureDTO measure : execution.getExternalMeasures()) {
			// Same lookup by measure definition equality over the external measures, with null for
			// a null execution or no match.
			if (measure.getMeasureDefinition().equals(definition)) {
				return measure;
			}
		}

		return null;
	}
}
