/*
 * Baselines a measure by how many observations arrive per retest interval rather than by their
 * values. addObservations only sums counts. retestIfNecessary smooths that sum exponentially,
 * tests it with StatisticsUtils.tConfidenceInterval against the baseline counts, charts the result
 * and restarts the count. updateBaseline supplies the map and onBaselineReset drops it.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfiguration;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.core.realtime.measures.BaselineTestMethod;
import com.dynatrace.diagnostics.util.modern.IntHashMap;

/**
 * Poisson load measurement.
 */
public class BaselineMeasurementLoad extends BaselineMeasurement
{
    /**
     * Set by updateBaseline; null or empty means no baseline.
     */
    private IntHashMap<double[] > baselineCounts;
    private int loadCount;
    
    private double smoothedLoad = 0;
    
    public BaselineMeasurementLoad(UniqueMeasureIdentifierInterface umi, CsvFileLogger csvLogger)
    {
        super(umi, csvLogger);
    }

    @Override
    public boolean hasBaseline()
    {
        return baselineCounts != null && ! baselineCounts.isEmpty();
    }

    @Override
    public boolean addObservations(double unit, double colectorId, int observCount, double value, long timestamp)
    {
        // Values are ignored, and false is returned without calling observationsAdded.
        this.loadCount += observCount;
        return false;
    }

    /**
     * Consecutive retests with zero load.
     */
    private int idleIntervals = 0;
    
    @Override
    protected void retestIfNecessary(long timestamp1440, long timestamp60)
    {
        smoothedLoad = StatisticsUtils.exponentialSmoothing(
                this.loadCount,
                smoothedLoad,
                BaseliningConfiguration.HIDDEN.getPoissonTestLoadSmoothing());

        // Example: five zero intervals in a row make smoothedLoad exactly 0 on the fifth, which
        // smoothing alone only approaches, and restart the counter; any nonzero interval restarts
        // the counter at once.
        if (loadCount == 0)
        {
            ++idleIntervals;
            if (idleIntervals == 5)
            {
                smoothedLoad = 0; // set to zero
                idleIntervals = 0;
            }
        }
        else
        {
            idleIntervals = 0;
        }
        
        StatisticsUtils.PoissonTestResult result = StatisticsUtils.tConfidenceInterval(smoothedLoad, timestamp1440, this.baselineCounts);
        result.setObservations(loadCount);
        result.setTimestamps(getLastMeasureEndTimestamp(), timestamp1440);

        addChartingMeasure(BaselineChartingMeasurementFactory.create(result, false), timestamp60);
        
        loadCount = 0;
        retestDone(timestamp1440);
        needsRetest = true; // next time even without any call to addObservation
    }

    @Override
    public BaselineTestMethod getBaselineTestType()
    {
        return BaselineTestMethod.LOAD;
    }

    @Override
    public void onBaselineReset(long timestamp1440)
    {
        baselineCounts = null;
    }

    public void updateBaseline(IntHashMap<double[]> counts, long endTimestamp, long startTimestamp)
    {
        baselineCounts = counts;
        baselineUpdated(endTimestamp, startTimestamp, 0);
    }
}
