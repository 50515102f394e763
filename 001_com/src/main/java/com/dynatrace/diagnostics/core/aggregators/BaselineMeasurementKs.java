/*
 * Tracks one measure against a percentile baseline by running the baseline's
 * ksTestAtSpecificPercentile at quantile 0.5 and at quantile 0.9. addObservations fills
 * currentPercentiles. retestIfNecessary then puts those percentiles into a five-slot history ring,
 * trims older slots, and hands them to both measurers, whose results become charting measures and
 * violations. Each measurer keeps a pending accumulator and a window accumulator: a significant
 * result from either resets both, and otherwise the merged history is tested and charted as a
 * window result. updateBaseline replaces the reference percentiles; while they are null, tests
 * give non-significant results and violations are reset on each retest.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfiguration;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningHiddenConfiguration;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

public class BaselineMeasurementKs extends BaselineMeasurement
{
    /**
     * Also passed to the hidden configuration, which decides from it whether baseline updates and
     * retest details get logged.
     */
    private static final Logger logger = Logger.getLogger(BaselineMeasurementKs.class.getName());

    /**
     * Number of slots in the history ring; historyIndex moves one slot per retestIfNecessary call.
     */
    private static final int WINDOW_SIZE = 5;

    /**
     * Summed observation count after which older history slots are dropped; the newest slots are
     * kept until their getObservCount totals reach this.
     */
    private static final int MIN_OBSERVATIONS = 100;

    /**
     * Reference percentiles set by updateBaseline; null means no baseline, so hasBaseline is false
     * and ksTestPercentiles returns non-significant results.
     */
    private Percentiles baseline = null;

    private Ks50Measurer ks50Measurer = new Ks50Measurer();

    private Ks90Measurer ks90Measurer = new Ks90Measurer();

    /**
     * Current (new) percentiles formed from many minute marks.
     */
    private Percentiles currentPercentiles = new Percentiles();

    /**
     * History (merged) of WINDOW_SIZE of currentPercentiles.
     */
    private Percentiles[] history = new Percentiles[WINDOW_SIZE];

    /**
     * Slot of the newest history entry; it advances modulo WINDOW_SIZE, so 4 wraps to 0.
     */
    private int historyIndex = 0;

    /**
     * Lazily built merge of the non-null history slots; cleared at the end of each retest so the
     * next mergeHistory call rebuilds it from the changed slots.
     */
    private Percentiles mergedHistory = null;

    public BaselineMeasurementKs(UniqueMeasureIdentifierInterface umi, CsvFileLogger csvLogger)
    {
        super(umi, csvLogger);
    }

    /**
     * Stores pcts as the baseline (null clears it) and forwards the timestamps to baselineUpdated.
     * Logging is gated by the hidden configuration. With null pcts the message reports
     * timespan1440 as the observations still needed. The action reads updated if a baseline
     * existed before, established if one now exists for the first time, and unusable otherwise.
     */
    public final void updateBaseline(Percentiles pcts, long endTimestamp, long startTimestamp, long timespan1440)
    {
        // Captured before the assignment so the log can tell a first establishment from an update.
        boolean hadBaseline = hasBaseline();
        
        BaseliningHiddenConfiguration config = BaseliningConfiguration.HIDDEN;
        
        boolean shouldLog = (pcts == null 
                ? config.isLogBaselineUpdatesFailed(logger) 
                : config.isLogBaselineUpdatesSuccess(logger));
        if (shouldLog)
        {
            String reason = pcts == null 
                ? "need " + timespan1440 + " more observations"
                : pcts.toString();
            String what = hadBaseline 
                ? "updated" 
                : (pcts != null 
                    ? "established" 
                    : "unusable");
            logger.info("Baseline " + what + ": '" + reason + "' for: " + getUmi().getMeasureReference().stringify());
        }

        this.baseline = pcts;

        baselineUpdated(endTimestamp, startTimestamp, timespan1440);
    }

    @Override
    public boolean hasBaseline()
    {
        return baseline != null;
    }

    /**
     * Adds observCount copies of value with their unit and collector id; a zero or negative count
     * skips the add but still reaches observationsAdded, whose result is passed through.
     */
    @Override
    public boolean addObservations(double unit, double colectorId, int observCount, double value, long timestamp)
    {
        if (observCount > 0)
        {
            currentPercentiles.addMultiple(observCount, value, unit, colectorId);
        }
        return this.observationsAdded(timestamp, observCount);
    }

    @Override
    protected final void retestIfNecessary(long timestamp, long timestamp60)
    {
        // The slot is advanced and cleared even when no retest runs, so any entry ages out after
        // WINDOW_SIZE calls.
        historyIndex = (historyIndex + 1) % WINDOW_SIZE;

        history[historyIndex] = null;

        // Without needsRetest, currentPercentiles stays as it is and keeps collecting for the next
        // call.
        if (!needsRetest)
        {
            return; // not enough observations yet
        }

        // With no baseline, any held violation is cleared on every retest.
        if (baseline == null)
        {
            ks50Measurer.resetViolation(timestamp);
            ks90Measurer.resetViolation(timestamp);
        }

        // add current to the history
        history[historyIndex] = this.currentPercentiles;

        // keep the newest history entries until MIN_OBSERVATIONS are reached, drop the older ones
        int count = 0;
        // Walks from newest to oldest. Example: slots holding 60, 50 and 30 observations, newest
        // first, give count 60, then 110, so the 30-observation slot is nulled. The newest slot is
        // always kept because count starts at 0.
        for (int i = 0; i < WINDOW_SIZE; ++i)
        {
            // Adding WINDOW_SIZE keeps the value non-negative before the modulo, e.g. historyIndex
            // 1 and i 3 give (1 - 3 + 5) % 5 = 3.
            int index = (historyIndex - i + WINDOW_SIZE) % WINDOW_SIZE;
            if (count >= MIN_OBSERVATIONS)
            {
                history[index] = null;
                continue; // to clear other observations
            }
            Percentiles pct = history[index];
            if (pct != null)
            {
                count += pct.getObservCount();
            }
        }

        // do the test
        addChartingMeasure(ks50Measurer.retest(timestamp, currentPercentiles), timestamp60);
        // Both measurers test the same current percentiles, and each charting measure is stored
        // against timestamp60.
        addChartingMeasure(ks90Measurer.retest(timestamp, currentPercentiles), timestamp60);

        // The filled object now lives in history, so collecting continues in a fresh one; an empty
        // object is kept and may sit in history while still collecting.
        if (this.currentPercentiles.getObservCount() > 0)
        {
            this.currentPercentiles = new Percentiles();
        }
        this.retestDone(timestamp);
        this.mergedHistory = null; // cache
    }

    @Override
    public BaselineTestMethod getBaselineTestType()
    {
        return BaselineTestMethod.KS;
    }

    /**
     * Clears the baseline and both measurers' violations; the history and the measurers'
     * accumulators are kept.
     */
    @Override
    public void onBaselineReset(long timestamp)
    {
        baseline = null;
        ks50Measurer.resetViolation(timestamp);
        ks90Measurer.resetViolation(timestamp);
    }

    /**
     * Appends up to two violations, the 0.5 measurer's first, skipping a measurer that holds none.
     */
    @Override
    public void getCurrentViolations(List<BaselineViolation> violations)
    {
        BaselineViolation testResult = ks50Measurer.getViolation();
        if (testResult != null)
        {
            violations.add(testResult);
        }

        testResult = ks90Measurer.getViolation();
        if (testResult != null)
        {
            violations.add(testResult);
        }
    }

    public Percentiles getBaselinePercentiles()
    {
        return baseline;
    }

    /**
     * Median test: tolerances come from configPerBt, the quantile offset from the hidden
     * configuration, and the static threshold from configPerSplitting.
     */
    private class Ks50Measurer extends KsMeasurer
    {
        protected Ks50Measurer()
        {
            super(StatisticsUtils.TestResultType.KSTest50);
        }

        @Override
        protected double getTestQuantile()
        {
            return 0.5;
        }

        @Override
        protected double getToleranceAbsolute()
        {
            return configPerBt.getKsTestMinimumViolationP50Absolute();
        }

        @Override
        protected double getToleranceRelative()
        {
            return configPerBt.getKsTestMinimumViolationP50Relative();
        }

        @Override
        protected double getToleranceQuantile()
        {
            return BaseliningConfiguration.HIDDEN.getKsTestMinimumViolationP50Quantile();
        }

        @Override
        protected double getStaticThreshold()
        {
            return configPerSplitting.getStaticThreshold50();
        }

    }

    /**
     * Same scheme as the median measurer, but at quantile 0.9 with the P90 settings.
     */
    private class Ks90Measurer extends KsMeasurer
    {
        protected Ks90Measurer()
        {
            super(StatisticsUtils.TestResultType.KSTest90);
        }

        @Override
        protected double getTestQuantile()
        {
            return 0.9;
        }

        @Override
        protected double getToleranceAbsolute()
        {
            return configPerBt.getKsTestMinimumViolationP90Absolute();
        }

        @Override
        protected double getToleranceRelative()
        {
            return configPerBt.getKsTestMinimumViolationP90Relative();
        }

        @Override
        protected double getToleranceQuantile()
        {
            return BaseliningConfiguration.HIDDEN.getKsTestMinimumViolationP90Quantile();
        }

        @Override
        protected double getStaticThreshold()
        {
            return configPerSplitting.getStaticThreshold90();
        }

    }

    /**
     * Accumulates percentiles for one measurer, together with the start of the interval they cover
     * and the observations added since the last timestamp reset.
     */
    protected static class PercentilesWrapper
    {
        private Percentiles percentiles = new Percentiles();
        private long firstTimestamp = 0;
        private long newObservCount = 0;
        
        /**
         * Moves the start forward to the aligned timestamp, never backward because of max, and
         * zeroes the new-observation count; the collected percentiles stay.
         */
        protected void resetTimestamp(long timestamp)
        {
            firstTimestamp = Math.max( alignTimestamp(timestamp, 60 * 1000), firstTimestamp );
            newObservCount = 0;
        }
        
        protected final void addPending(long timestamp, Percentiles pcts)
        {
            // On first use, the start is set one 60 000 ms step before the aligned timestamp, so
            // the first reported interval reaches back one step.
            if(firstTimestamp == 0)
                firstTimestamp = alignTimestamp(timestamp, 60 * 1000) - 60 * 1000;
            int count = pcts.getObservCount();

            double[] markerHeights = pcts.getMarkerHeights();
            // When the count exceeds the marker heights, the two objects are merged through the
            // list constructor; otherwise the heights are added with the count in shuffled order.
            // A zero count adds nothing.
            if (count > markerHeights.length)
            {
                // more observations than meaningful marker heights, combine
                this.percentiles = new Percentiles(Arrays.asList(this.percentiles, pcts));
            }
            else if (count > 0)
            {
                this.percentiles.addInShuffledOrder(markerHeights, count);
            }
            newObservCount += count;
        }

        protected final Percentiles getPercentiles()
        {
            return percentiles;
        }   
        
        protected final long getNewObservCount()
        {
            return newObservCount;
        }
    }

    /**
     * Builds the merge at most once between retests; remove(null) repeats until every empty slot
     * is gone.
     */
    private Percentiles mergeHistory()
    {
        if (mergedHistory == null)
        {
            List<Percentiles> list = New.ArrayList(history);
            while (list.remove(null))
                ;
            mergedHistory = new Percentiles(list);
        }
        return mergedHistory;
    }

    /**
     * YELLOW and INCONCLUSIVE come only from fromTestResult; setTendency never stores them.
     */
    private enum Tendency
    {
        GREEN, YELLOW, RED, INCONCLUSIVE;

        /**
         * LESS maps to GREEN, MORE to RED, NEED_MORE_DATA to INCONCLUSIVE and OK to YELLOW; any
         * other outcome falls back to GREEN.
         */
        protected static Tendency fromTestResult(StatisticsUtils.TestResult result)
        {
            StatisticsUtils.TestOutcome od = result.getOutcome();
            switch (od)
            {
            case LESS:
                return Tendency.GREEN;
            case MORE:
                return Tendency.RED;
            case NEED_MORE_DATA:
                return Tendency.INCONCLUSIVE;
            case OK:
                return Tendency.YELLOW;
            default:
                return Tendency.GREEN;
            }
        }
    }

    /**
     * Runs one quantile test per retest with two accumulators: pending is tested first and kept
     * only while results lean against the stored tendency, and window is tested next. Subclasses
     * supply the quantile and tolerances.
     */
    protected abstract class KsMeasurer extends AbstractMeasurer
    {
        private PercentilesWrapper windowWrapper = new PercentilesWrapper();
        private PercentilesWrapper pendingWrapper = new PercentilesWrapper();
        /**
         * Starts GREEN and, through setTendency, only ever holds GREEN or RED.
         */
        private Tendency tendency = Tendency.GREEN;
        /**
         * Observations seen since the last significant non-window result; chartResult reports this
         * figure in place of the test's own count.
         */
        private int pendingObservations = 0;
        
        protected KsMeasurer(StatisticsUtils.TestResultType resultType)
        {
            super(resultType);
        }

        // -- Private
        private void resetPending()
        {
            pendingWrapper = new PercentilesWrapper();
        }

        private final void resetWrappers()
        {
            windowWrapper = new PercentilesWrapper();
            pendingWrapper = new PercentilesWrapper();
        }

        /**
         * Tests the window, stamps the result with its new count and the span from its start to
         * timestamp, then moves the start forward; the percentiles stay until resetWrappers.
         */
        private final StatisticsUtils.TestResult testWindow(long timestamp)
        {
            StatisticsUtils.TestResult result = ksTestWrapper(windowWrapper);
            result.setObservations(windowWrapper.getNewObservCount());
            result.setTimestamps(windowWrapper.firstTimestamp, timestamp);
            
            windowWrapper.resetTimestamp(timestamp);
            
            return result;
        }

        /**
         * Returns the result only when it is significant. Otherwise the lean is GREEN if actual <=
         * expected, else RED. A lean matching the stored tendency discards the pending data; an
         * opposite lean keeps it to build up evidence. Example: stored RED and actual below
         * expected, so pending is kept.
         */
        private final StatisticsUtils.TestResult testPending(long timestamp)
        {
            StatisticsUtils.TestResult result = ksTestWrapper(pendingWrapper);
            result.setObservations(pendingWrapper.getNewObservCount());
            result.setTimestamps(pendingWrapper.firstTimestamp, timestamp);
            
            pendingWrapper.resetTimestamp(timestamp);
            if (!result.isSignificant())
            {
                Tendency newTendency = result.getActual() <= result.getExpected() ? Tendency.GREEN : Tendency.RED;
                if (newTendency == tendency)
                {
                    resetPending();
                }
                return null;
            }
            else
            {
                return result;
            }
        }

        private final void setTendency(Tendency tendency)
        {
            if (tendency != Tendency.INCONCLUSIVE && tendency != Tendency.YELLOW)
            {
                this.tendency = tendency;
            }
        }

        // -- protected
        protected final BaselineChartingMeasurement retest(long timestamp1440, Percentiles current)
        {
            BaseliningHiddenConfiguration hiddenConfig = BaseliningConfiguration.HIDDEN;
            boolean logKsRetestDetails = hiddenConfig.isLogKsRetestDetails(logger);

            // Counted before testing so a significant pending result can report every observation
            // since the last one.
            pendingObservations += current.getObservCount();
            pendingWrapper.addPending(timestamp1440, current);
            StatisticsUtils.TestResult pendingTestResult = testPending(timestamp1440);
            if (pendingTestResult != null)
            {
                Tendency newTendency = Tendency.fromTestResult(pendingTestResult);
                if (logKsRetestDetails && newTendency != tendency)
                {
                    logger.info("----> 1 - " + this.getLogId() + " -> triggered alerting with tendency " + newTendency);
                }

                // A significant result starts both accumulators over.
                resetWrappers();
                BaselineChartingMeasurement result = chartResult(timestamp1440, pendingTestResult, false);
                // RED when lastViolatingResult is set after charting, else GREEN.
                setTendency(lastViolatingResult != null ? Tendency.RED : Tendency.GREEN);
                return result;
            }

            // The window only gets this data when the pending test was not significant.
            windowWrapper.addPending(timestamp1440, current);
            StatisticsUtils.TestResult windowTestResult = testWindow(timestamp1440);
            Tendency newTendency = Tendency.fromTestResult(windowTestResult);
            if (windowTestResult.isSignificant())
            {
                resetWrappers();
                if (logKsRetestDetails)
                {
                    logger.info("----> 2 - " + this.getLogId() + " -> significance in current measurement with tendency " + newTendency);
                }

                BaselineChartingMeasurement result = chartResult(timestamp1440, windowTestResult, false);
                setTendency(lastViolatingResult != null ? Tendency.RED : Tendency.GREEN);
                return result;
            }
            else
            {
                // Neither accumulator was significant, so the merged history is tested as a window
                // result, reporting only this call's observations over the preceding 60 000 ms.
                StatisticsUtils.TestResult historyTestResult = ksTestPercentiles(mergeHistory(), true);
                historyTestResult.setObservations(current.getObservCount());
                historyTestResult.setTimestamps(timestamp1440 - 60 * 1000, timestamp1440);
                return chartResult(timestamp1440, historyTestResult, true);
            }
        }

        // -- private
        private BaselineChartingMeasurement chartResult(long timestamp1440, StatisticsUtils.TestResult result, boolean isWindow)
        {
            // Only significant non-window results take pendingObservations and restart it.
            // Example: pending collected 40, 30 and 50 observations over three calls before
            // turning significant, so the result reports 120.
            if(result.isSignificant() && !isWindow)
            {
                result.setObservations(pendingObservations); // overwrite with whole pending
                pendingObservations = 0;
            }
            
            return this.setLastTestResult(timestamp1440, result, isWindow);
        }

        private StatisticsUtils.KSTestResult ksTestWrapper(PercentilesWrapper window)
        {
            return ksTestPercentiles(window.getPercentiles(), false);
        }

        /**
         * Without a baseline, returns a non-significant result built from pcts with Double.NaN.
         * Otherwise the tolerance quantile is the test quantile plus the hidden offset, e.g. 0.9
         * with an offset of 0.05 gives 0.95.
         */
        private StatisticsUtils.KSTestResult ksTestPercentiles(Percentiles pcts, boolean isWindow)
        {
            if (!hasBaseline())
            {
                return pcts.createNonSignificantKsTestResult(getTestQuantile(), Double.NaN, resultType);
            }

            double kstConfidence = configPerBt.getKsTestConfidence();
            double absolute = getToleranceAbsolute();
            double relative = getToleranceRelative();
            double critProbability = configPerBt.getKsTestSignificanceThreshold();
            double staticThreshold = getStaticThreshold();
            double quantile = getTestQuantile();

            return baseline.ksTestAtSpecificPercentile(pcts, quantile, this.resultType, kstConfidence, absolute, relative, quantile
                    + getToleranceQuantile(), staticThreshold, critProbability, isWindow);
        }

        protected abstract double getTestQuantile();

        protected abstract double getToleranceAbsolute();

        protected abstract double getToleranceRelative();

        protected abstract double getToleranceQuantile();

        protected abstract double getStaticThreshold();

        /**
         * Reads lastViolatingResult directly, so it must be set when this runs; the baseline part
         * shows N/A without a baseline.
         */
        @Override
        protected void logViolationDetails()
        {
            String expectedMessage = baseline == null ? "N/A" : baseline.toDetailedString("       ");
            String violationMessage = lastViolatingResult.toString();
            logger.info("Violation details: " + getUmi().getMeasureReference().stringify() + 
                    "\n -> baseline=" + expectedMessage +
                    "\n -> violation= " + violationMessage);
        }
    }
}
