/*
 * Baselines an error rate with a binomial test. updateBaseline stores the rate
 * errorWeight/exampleCount and a maximum allowed rate from StatisticsUtils. addObservations
 * accumulates error and request counts in a BinomMeasurer and tells the base class about them.
 * retestIfNecessary then runs the binomial test over the accumulated counts, charts the result and
 * updates the violation state.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.threshold.BinomTestConfigurationInterface;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.BinomTestResult;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResult;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfiguration;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfigurationPerSplitting;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningHiddenConfiguration;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;

import java.util.List;
import java.util.logging.Logger;

public class BaselineMeasurementBinom extends BaselineMeasurement {
	private static final Logger logger = Logger.getLogger(BaselineMeasurementBinom.class.getName());
	/**
	 * Sentinel for baselineErrorRate, and also for maxBaselineErrorRate after a failed update.
	 */
	public static final double NO_BASELINE = -1;

	private double baselineErrorRate = NO_BASELINE;
	/**
	 * Zero initially and after onBaselineReset, and NO_BASELINE after an unusable update.
	 */
	private double maxBaselineErrorRate = 0;
	private BinomMeasurer binomMeasurer = new BinomMeasurer();

	protected BaselineMeasurementBinom(UniqueMeasureIdentifierInterface umi, CsvFileLogger csvLogger) {
		super(umi, csvLogger);
	}

	public final void updateBaseline(double errorWeight, int exampleCount, long lastUpdate, long nextUpdate, long pendingObservationsSize) {
		boolean hadBaseline = hasBaseline();
		// Usable only if both a weight and a positive count were supplied.
		boolean goodResult = errorWeight != NO_BASELINE && exampleCount > 0;

		BaseliningHiddenConfiguration logConfig = BaseliningConfiguration.HIDDEN;
		// The success or failure log flag is chosen by whether the update is usable.
		boolean doLogUpdate = goodResult ? logConfig.isLogBaselineUpdatesSuccess(logger) :
			logConfig.isLogBaselineUpdatesFailed(logger);

		//update baseline implementation
		if (goodResult) {
			// Example: errorWeight 5 over 100 examples gives 0.05. The maximum uses the weight
			// rounded to an int, with configPerBt cast to BinomTestConfigurationInterface.
			this.baselineErrorRate = errorWeight / exampleCount;
			this.maxBaselineErrorRate = StatisticsUtils.getMaximumErrorRateForBinomTest((int) Math.round(errorWeight), Math.round(exampleCount), (BinomTestConfigurationInterface) configPerBt);
		}
		else {
			this.baselineErrorRate = NO_BASELINE;
			this.maxBaselineErrorRate = NO_BASELINE;
		}
		
		//log update results
		if (doLogUpdate) {
			String baselineDesc = goodResult ? this.maxBaselineErrorRate + "(sum=" + errorWeight + ", count="+ exampleCount +")": "need " + pendingObservationsSize + " more observations";
			// "updated" whenever a baseline existed before, even when the new update is unusable.
			String typeDesc = (hadBaseline ? "updated" : (goodResult ? "established" : "unusable"));
			logger.info("Baseline " + typeDesc + ": '" + baselineDesc + "' for: " + getUmi().getMeasureReference().stringify());
		}
		// The base bookkeeping runs last, after both branches, with the caller's pending count.
		baselineUpdated(lastUpdate, nextUpdate, pendingObservationsSize);
	}
	

	@Override
	public boolean hasBaseline() {
		return this.baselineErrorRate != NO_BASELINE;
	}

	@Override
	public final boolean addObservations(double sumCs, double sumCsSquared, int observationCount, double errorRateSum, long refTs) {
		// sumCs and sumCsSquared are not used here, and errorRateSum is added as an error count.
		this.binomMeasurer.addObservations(observationCount, errorRateSum);
		return observationsAdded(refTs, observationCount);
	}

	/*********************************************
	 * impl-specific result calculation (test)
	 *********************************************/

	@Override
	protected final void retestIfNecessary(long queryEnd, long historicalDataRetentionTime) {
		if (!needsRetest)
			return;
		if (!hasBaseline()) {
			// Without a baseline, any open violation is cleared before retesting.
			binomMeasurer.resetViolation(queryEnd);
		}

		// A null measure is ignored by addChartingMeasure.
		BaselineChartingMeasurement cm = this.binomMeasurer.retest(queryEnd);

		addChartingMeasure(cm, historicalDataRetentionTime);
		
		// Runs even when no result was produced, so the window still moves to queryEnd.
		retestDone(queryEnd);
	}

	@Override
	public BaselineTestMethod getBaselineTestType() {
		return BaselineTestMethod.BINOM;
	}

	@Override
	public void onBaselineReset(long resetTimestamp) {
		this.baselineErrorRate = NO_BASELINE;
		maxBaselineErrorRate = 0;
		this.binomMeasurer.resetViolation(resetTimestamp);
	}

	@Override
	public void getCurrentViolations(List<BaselineViolation> result) {
		BaselineViolation v = this.binomMeasurer.getViolation();
		if (v != null)
			result.add(v);
	}
	
	/*********************************************
	 * getters for testing and ui
	 *********************************************/
	
	public final double getBaselineErrorRate() {
		return this.baselineErrorRate;
	}

	public final double getMaxBaselineErrorRate() {
		return this.maxBaselineErrorRate;
	}

	/*********************************************
	 * impl-specific result calculation (test)
	 *********************************************/

	protected class BinomMeasurer extends AbstractMeasurer {
		/**
		 * errorRateSum and observationCount grow until a significant result clears them.
		 * newObservations counts only since the last retest.
		 */
		private double errorRateSum = 0;
		private int observationCount = 0;
		private int newObservations = 0;

		protected BinomMeasurer() {
			super(TestResultType.BinomTest);
		}
		
		protected final void addObservations(int observationCount, double errorCount) {
			// Non-positive counts are ignored, so the three totals move together.
			if (observationCount > 0) {
				this.errorRateSum += errorCount;
				this.observationCount += observationCount;
				this.newObservations += observationCount;
			}
		}

		@Override
		protected void logViolationDetails() {
			logger.info("Violation details: " + getUmi().getMeasureReference().stringify() + 
					"\n -> baselineErrorRate=" + baselineErrorRate + ", maxBaselineErrorRate=" + maxBaselineErrorRate + ", result=" + lastViolatingResult);
		}

		protected final BaselineChartingMeasurement retest(long resultEndTs) {
			TestResult result = null;
			if (hasBaseline() && this.observationCount > 0) {
				double staticError = configPerSplitting.getStaticThresholdError();
				// A configured static threshold replaces the baseline's maximum rate.
				// DEFAULT_VIOLATION means no static threshold.
				if (staticError == BaseliningConfigurationPerSplitting.DEFAULT_VIOLATION)
					staticError = maxBaselineErrorRate;
				result = StatisticsUtils.binomTest((int) Math.round(this.errorRateSum), this.observationCount, staticError, (BinomTestConfigurationInterface) configPerBt);
				if (!result.isSignificant()) {
					// An insignificant result reports only the observations added since the last
					// retest, not the whole accumulated count.
					result.setObservations(this.newObservations);
				}
			}
			else if (this.newObservations >= 1) {
				// no baseline yet: report the raw values without a verdict
				result = new BinomTestResult(Double.NaN, this.errorRateSum, Double.NaN, Double.NaN, Double.NaN, this.observationCount);
				// Without a baseline, a result is built only when new observations arrived since
				// the last retest.
				result.setObservations(this.newObservations);
			}
			else {
				return null;
			}
			// The window starts at the end of the previous retest, which retestDone moves only
			// after this call.
			result.setTimestamps(getLastMeasureEndTimestamp(), resultEndTs);

			this.newObservations = 0;

			// A significant test clears the accumulators. Otherwise counts keep growing, e.g.
			// three insignificant retests of 10 observations each lead to a test over 30.
			if (result.isSignificant()) {
				this.observationCount = 0;
				this.errorRateSum = 0;
			}
			// Charting is not forced off here. setLastTestResult decides whether to skip it from
			// the outcome.
			return setLastTestResult(resultEndTs, result, false);
		}
	}

}
