package com.dynatrace.diagnostics.core.ci.util;

import com.dynatrace.diagnostics.core.ci.dto.BaseMeasureDTO;
import com.dynatrace.diagnostics.server.shared.TestsConfig;

public final class TestMeasureDTOUtil {

	private TestMeasureDTOUtil() {
	}

	/**
	 * Returns if measure state is in calibration.
	 * 
	 * @param measure
	 * @param config
	 * @return
	 */
	public static boolean isCalibration(BaseMeasureDTO measure, TestsConfig config) {
		if (measure == null || config == null) {
			return false;
		} else {
			// Passed runs come from the execution and violations from the measure. With 5 required
			// runs, 3 passed plus 1 violated gives 4, so the measure is still calibrating.
			int totalRuns = measure.getTestExecution().getPassedCounter() + measure.getViolatedMinCounter() + measure.getViolatedMaxCounter();
			int requiredRuns = config.getRequiredCalibrationRuns();
			return requiredRuns > totalRuns;
		}
	}

	/**
	 * Returns if measure should be alerted.
	 * 
	 * @param measure
	 * @param config
	 * @return
	 */
	public static boolean requiresAlerting(BaseMeasureDTO measure, TestsConfig config) {
		if (measure == null || config == null) {
			return false;
		}

		// Failure is checked before status, so a failed measure can alert even when its status is
		// null.
		if (config.isNotifyFailedRun() && TestMeasureUtil.isFailed(measure)) {
			return true;
		}

		if (measure.getStatus() == null) {
			return false;
		}

		switch (measure.getStatus()) {
			case DEGRADED:
				return config.isNotifyDegradedRun();
			case IMPROVED:
				return config.isNotifyImprovedRun();
			case VOLATILE:
				return config.isNotifyVolatileRun();
			default:
				return false;
		}
	}

	/**
	 * Calculates value deviation from valid test range. Percent is in form of ratio.
	 * <p>
	 * <b>Deviation</b> shows, how much the value degraded/improved in ratio.
	 * 
	 * @param measure - A Measure to check.
	 * 
	 * @return Measures value deviation ratio
	 */
	public static double calculateViolationPercent(BaseMeasureDTO measure) {
		// && binds tighter than ||, so the ratio is 0 when the measure is missing or when neither
		// violation counter is set.
		if (measure.isMissing() || measure.getViolatedMaxCounter() == 0 && measure.getViolatedMinCounter() == 0) {
			return 0.0;
		}

		return TestMeasureDTOUtil.calculateViolationRatio(measure.getMinimum(), measure.getValue(), measure.getMaximum());
	}

	/**
	 * Calculates value deviation from reference range. Result is in form of ratio.
	 * <p>
	 * <b>Deviation</b> shows, how much the value degraded/improved in ratio.
	 * 
	 * @param refmin
	 *            - A number, that represents minimum bound of reference.
	 * @param current
	 *            - A number, that represents current execution value.
	 * @param refmax
	 *            - A number, that represents maximum bound of reference.
	 * @return Value degradation/improvement in ratio.
	 */
	static double calculateViolationRatio(Double refmin, Double current, Double refmax) {
		// If value is not present, then it's fine
		if (current == null) {
			return 0;
		}

		// If calibration satisfied and violated some upper bound
		if (refmax != null) {
			// The upper bound is checked first; a value above it never reaches the lower bound
			// check.
			if (current.compareTo(refmax) > 0) {
				// a zero upper bound cannot be divided by
				if (refmax == 0) {
					// A value above a zero upper bound counts as 1, i.e. 100 percent.
					return 1;
				} else {
					// Positive for degradation: refmax 200 and current 250 give 0.25.
					return (current / refmax) - 1;
				}
			}
		}

		// If calibration satisfied and violated some lower bound
		if (refmin != null) {
			if (current.compareTo(refmin) < 0) {
				// Negative for improvement: refmin 100 and current 80 give -0.2.
				return (current / refmin) - 1;
			}
		}

		return 0;
	}

}
