/*
 * Classifies and describes CI test measures. It decides whether a measure may back a trend
 * definition for a test category, and derives a measure status from violation counters and
 * volatility against a TestsConfig. It folds that status with the execution's state into an
 * aggregated status and builds readable violation text. findPrevious walks the chain of previous
 * executions to find the latest earlier measure with the same definition. Every method is static
 * and keeps no state; the order of checks in getStatus and getAggregatedStatus decides which
 * status wins when several conditions hold.
 */
package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.core.ci.common.TestCategory;
import com.dynatrace.diagnostics.core.ci.common.TestMeasureStatus;
import com.dynatrace.diagnostics.core.ci.common.TestMeasuresAggregatedStatus;
import com.dynatrace.diagnostics.core.ci.dto.BaseMeasureDTO;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDTO;
import com.dynatrace.diagnostics.core.ci.dto.ExternalMeasureDefinitionDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestExecutionDTO;
import com.dynatrace.diagnostics.core.ci.dto.TestMeasureDTO;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;
import com.dynatrace.diagnostics.sdk.units.CommonUnit;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.sdk.units.UnitConverter;
import com.dynatrace.diagnostics.server.shared.TestsConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class TestMeasureUtil {

	private TestMeasureUtil() {
		// always utility class
	}

	/**
	 * Decides if the measure should be used for trend definitions based on metric and testCategory.
	 * 
	 * @param umi
	 *            The identifier of measure.
	 * @param testCategory
	 *            The test category.
	 * @return True if it is a valid measure for trend definition.
	 */
	public final static boolean accept(final UniqueMeasureIdentifierInterface umi, final TestCategory testCategory) {
		// The UMI must be non-null; the category decision is made entirely on the measure it
		// resolves to.
		return matchesCategory(umi.getMeasure(), testCategory);
	}

	/**
	 * Decides if given measure matches the category.
	 * 
	 * @param measure
	 *            The measure to decide on.
	 * @param testCategory
	 *            The category decided by metric group and key.
	 * @return True if the measure is acceptable for such category.
	 */
	private static final boolean matchesCategory(MeasureInterface measure, TestCategory testCategory) {
		MeasureType measureType = measure.getMeasureType();

		// Both the type tag and the runtime class are checked before casting, so a measure tagged
		// ErrorDetectionMeasure but of another class skips this rejection and goes straight to the
		// definition lookup.
		if (MeasureType.ErrorDetectionMeasure.equals(measureType)
				&& measure instanceof ErrorDetectionMeasure) {
			ErrorDetectionMeasure edm = (ErrorDetectionMeasure)measure;
			// do not support error detection on source measures
			if (edm.getSourceMeasureReference() != null) {
				// An error detection measure that refers to a source measure is rejected whatever
				// the category definitions say.
				return false;
			}
		}

		MetricReferenceInterface metricReference = measure.getMetricReference();
		String metricKeyId = metricReference.getKeyId();
		String metricGroupKeyId = metricReference.getMetricGroupReference().getKeyId();

		// Either a definition for the measure type, or one for the metric group and key (or the
		// whole group), is enough to accept the measure for the category.
		return TestMeasureDefinitions.isDefined(measureType, testCategory)
				|| TestMetricDefinitions.isDefined(metricGroupKeyId, metricKeyId, testCategory);
	}

	

	/**
	 * The base agent name, e.g. Agent[2] -> Agent. <code>null</code> or empty
	 * names are left as is. Names without [n] at the end are left as is.
	 * 
	 * @param agentName
	 *            the full-qualified agent name
	 * @return the base agent name (dropping the node numbers)
	 */
	public static String getBaseAgentName(String agentName) {
		if (agentName == null || agentName.isEmpty() || agentName.charAt(agentName.length() - 1) != ']') {
			return agentName;
		}
		// start after the ']' and search for digits-only until we find a '['
		boolean onlyDigitsSeen = false;
		// Scans backwards from the character before the closing bracket, e.g. "Agent[2]" sees the
		// digit '2', then '[', and yields "Agent".
		for (int i = agentName.length() - 2; i >= 0; --i) {
			// A '[' counts only after at least one digit, so "Agent[]" reaches the non-digit
			// branch and comes back unchanged.
			if (agentName.charAt(i) == '[' && onlyDigitsSeen) {
				return agentName.substring(0, i);
			}
			if (Character.isDigit(agentName.charAt(i))) {
				onlyDigitsSeen = true;
			} else {
				// Any non-digit between the brackets, as in "Agent[a1]", leaves the name
				// unchanged.
				return agentName;
			}
		}
		// Reached when digits run to the start without a '[', e.g. "12]".
		return agentName;
	}

	/**
	 * Precedence is invalidated execution, then failed execution, then the measure's own status; a
	 * DEGRADED measure in an invalidated execution therefore yields INVALIDATED.
	 */
	public static TestMeasuresAggregatedStatus getAggregatedStatus(final BaseMeasureDTO measure) {
		if (measure.getTestExecution().isInvalidated()) {
			return TestMeasuresAggregatedStatus.INVALIDATED;
		}
		switch (measure.getTestExecution().getStatus()) {
			case FAILED:
				return TestMeasuresAggregatedStatus.FAILED;
			// Any other execution status falls through to the measure status checks.
			default:
		}
		// A measure with no status yet counts as passed.
		if (measure.getStatus() == null) {
			return TestMeasuresAggregatedStatus.PASSED;
		}
		switch (measure.getStatus()) {
			case DEGRADED:
				return TestMeasuresAggregatedStatus.DEGRADED;
			case IMPROVED:
				return TestMeasuresAggregatedStatus.IMPROVED;
			case VOLATILE:
				return TestMeasuresAggregatedStatus.VOLATILE;
			case MISSING:
				return TestMeasuresAggregatedStatus.MISSING;
			// OK and any status not listed above map to PASSED.
			default:
				return TestMeasuresAggregatedStatus.PASSED;
		}
	}

	/**
	 * Find previous measure with the same definition like the given measure.
	 * The search walks back through the previous executions and stops after
	 * an execution marked as corridor reset.
	 * 
	 * @param measure
	 *            The measure from which we search for the previous one.
	 * 
	 * @return The previous measure. <code>null</code> if no such measure is
	 *         present.
	 */
	public static TestMeasureDTO findPrevious(final TestMeasureDTO measure) {
		return findPreviousMeasure(measure);
	}

	/**
	 * @see #findPrevious(TestMeasureDTO)
	 */
	public static ExternalMeasureDTO findPrevious(final ExternalMeasureDTO measure) {
		return findPreviousMeasure(measure);
	}

	/**
	 * Keeps the candidate with the greatest timestamp strictly below the given measure's
	 * timestamp, across all executions visited.
	 */
	private static <T extends BaseMeasureDTO> T findPreviousMeasure(final T measure) {
		T previousMeasure = null;
		TestExecutionDTO previousExecution = measure.getTestExecution().getPreviousExecution();
		while (previousExecution != null) {
			T testMeasureInExecution = findMatchingMeasure(previousExecution, measure);
			// Equal or later timestamps are skipped, so the given measure itself can never be
			// returned.
			if (testMeasureInExecution != null && testMeasureInExecution.getTimestamp() < measure.getTimestamp()) {
				if (previousMeasure == null || previousMeasure.getTimestamp() < testMeasureInExecution.getTimestamp()) {
					previousMeasure = testMeasureInExecution;
				}
			}
			// The corridor-reset execution is still searched before stopping, so a measure in it
			// can be the result; executions older than it never are.
			if (previousExecution.isCorridorResetMarker()) {
				break;
			} else {
				previousExecution = previousExecution.getPreviousExecution();
			}
		}
		return previousMeasure;
	}

	/**
	 * Dispatches on the runtime type, with external measures checked first; any other
	 * BaseMeasureDTO subtype yields null, so findPreviousMeasure then returns null.
	 */
	private static <T extends BaseMeasureDTO> T findMatchingMeasure(final TestExecutionDTO testExecution, final T measure) {
		if (measure instanceof ExternalMeasureDTO) {
			ExternalMeasureDefinitionDTO def = ((ExternalMeasureDTO)measure).getMeasureDefinition();
			return (T)findMatchingExternalMeasure(testExecution, def);
		}else if (measure instanceof TestMeasureDTO) {
			UniqueMeasureIdentifierInterface umi = ((TestMeasureDTO)measure).getUmi();
			return (T)findMatchingTestMeasure(testExecution, umi);
		}
		return null;
	}

	private static ExternalMeasureDTO findMatchingExternalMeasure(final TestExecutionDTO testExecution, final ExternalMeasureDefinitionDTO def) {
		// External measures match by definition equality; the first match in list order wins and
		// later duplicates are ignored.
		for (ExternalMeasureDTO testMeasureDTO : testExecution.getExternalMeasures()) {
			if (testMeasureDTO.getMeasureDefinition().equals(def)) {
				return testMeasureDTO;
			}
		}
		return null;
	}
	
	private static TestMeasureDTO findMatchingTestMeasure(final TestExecutionDTO testExecution, final UniqueMeasureIdentifierInterface umi) {
		// Test measures match by UMI equality; the first match in list order wins.
		for (TestMeasureDTO testMeasureDTO : testExecution.getMeasures()) {
			if (testMeasureDTO.getUmi().equals(umi)) {
				return testMeasureDTO;
			}
		}
		return null;
	}

	/**
	 * The checks run in order, so DEGRADED beats IMPROVED, which beats VOLATILE; e.g. a measure
	 * with both max and min counters at their limits is DEGRADED.
	 */
	public static TestMeasureStatus getStatus(final BaseMeasureDTO measure, final TestsConfig testsConfig) {
		if (testsConfig == null) {
			// without a configuration every measure is OK
			return TestMeasureStatus.OK;
		}
		if (exceedsMaxViolations(measure, testsConfig)) {
			return TestMeasureStatus.DEGRADED;
		}
		if (exceedsMinViolations(measure, testsConfig)) {
			return TestMeasureStatus.IMPROVED;
		}
		if (exceedsVolatility(measure, testsConfig)) {
			return TestMeasureStatus.VOLATILE;
		}
		return TestMeasureStatus.OK;
	}

	public static boolean isFailed(final BaseMeasureDTO measure) {
		return measure.getTestExecution().isFailed();
	}

	private static boolean exceedsMaxViolations(final BaseMeasureDTO measure, final TestsConfig testsConfig) {
		// Uses >=, so reaching the configured limit already counts: a counter of 3 with a limit of
		// 3 is degraded.
		return measure.getViolatedMaxCounter() >= testsConfig.getUpperLimitViolations();
	}

	private static boolean exceedsMinViolations(final BaseMeasureDTO measure, final TestsConfig testsConfig) {
		return measure.getViolatedMinCounter() >= testsConfig.getLowerLimitViolations();
	}

	private static boolean exceedsVolatility(final BaseMeasureDTO measure, final TestsConfig testsConfig) {
		// Volatility is scaled by 100 before comparing and must strictly exceed the threshold:
		// 0.15 with volatilePercent 10 gives 15 > 10, while a null volatility is never volatile.
		return measure.getVolatility() != null && measure.getVolatility() * 100d > testsConfig.getVolatilePercent();
	}

	public static String getViolationDescription(final BaseMeasureDTO measure, final TestsConfig testsConfig) {
		// A failed execution takes precedence and reports the execution's failed and passed
		// counters instead of measure details.
		if (isFailed(measure)) {
			return TextUtils.merge(Messages.TestMeasureUtil_CONSECUTIVE_FAILED_RUNS_DESCRIPTION,
					new Object[] { measure.getTestExecution().getFailedCounter(), measure.getTestExecution().getPassedCounter() });
		}
		// Missing or not yet rated measures get an empty description.
		if (measure.isMissing() || measure.getStatus() == null) {
			return "";
		}

		// Each branch adds at most two sentences, which TextUtils.enumerate joins at the end.
		List<String> descriptions = new ArrayList<>(3);
		switch (measure.getStatus()) {
			case DEGRADED:
				appendViolationValues(measure, descriptions, false);
				// testsConfig is dereferenced here and in the next two branches, so it must be
				// non-null whenever the status is DEGRADED, IMPROVED or VOLATILE.
				descriptions.add(TextUtils.merge(Messages.TestMeasureUtil_VIOLATION_DESCRIPTION_DEGRADED_RUNS,
						new Object[] { measure.getViolatedMaxCounter(), measure.getTestExecution().getPassedCounter(), testsConfig.getUpperLimitViolations() }));
				break;
			case IMPROVED:
				appendViolationValues(measure, descriptions, true);
				descriptions.add(TextUtils.merge(Messages.TestMeasureUtil_VIOLATION_DESCRIPTION_IMPROVED_RUNS,
						new Object[] { measure.getViolatedMinCounter(), measure.getTestExecution().getPassedCounter(), testsConfig.getLowerLimitViolations() }));
				break;
			case VOLATILE:
				// The stored volatility is converted from a plain number to percent so it shows in
				// the same unit as the configured threshold.
				descriptions.add(TextUtils.merge(Messages.TestMeasureUtil_VOLATILITY_RUNS_DESCRIPTION, new Object[] {
						TextUtils.formatValueWithUnit(UnitConverter.convert(Unit.number, Unit.percent, measure.getVolatility()), CommonUnit.Percent),
						TextUtils.formatValueWithUnit(testsConfig.getVolatilePercent(), CommonUnit.Percent) }));
				break;
			case OK:
				return "";
			// Statuses without their own text, such as MISSING, end up as the enumeration of an
			// empty list.
			default:
				break;
		}
		return TextUtils.enumerate(descriptions);
	}

	/**
	 * Improving values are shown against the min expectation, degrading ones against the max
	 * expectation.
	 */
	private static void appendViolationValues(final BaseMeasureDTO measure, final List<String> descriptions, final boolean improving) {
		String value = measure.getValueAsString();
		// With no value string nothing is added, leaving only the runs sentence from the caller.
		if (StringUtils.isEmpty(value)) {
			return;
		}
		
		if (improving) {
			descriptions.add(TextUtils.merge(Messages.TestMeasureUtil_VIOLATION_IMPROVING_VALUE_WITH_EXPECTATION,
					new Object[] { value, measure.getMinValueAsString() }));
		} else {
			descriptions.add(TextUtils.merge(Messages.TestMeasureUtil_VIOLATION_DEGRADING_VALUE_WITH_EXPECTATION,
					new Object[] { value, measure.getMaxValueAsString() }));
		}
		
	}

	public static String getMeasureDisplayString(final UniqueMeasureIdentifierInterface umi) {
		return formatMeasureReference(umi.getMeasureReference());
	}

	/**
	 * Renders the reference as group and key, e.g. "Database - Execution Count".
	 */
	private static String formatMeasureReference(MeasureReferenceInterface<?> measure) {
		return MessageFormat.format("{0} - {1}", new Object[] { //$NON-NLS-1$
				measure.getMetricGroupKeyId(), measure.getKeyId() });
	}
}
