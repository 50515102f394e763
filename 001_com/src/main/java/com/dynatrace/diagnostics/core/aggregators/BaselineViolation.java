/*
 * Holds one baseline violation: the measure, its test result, a repeat count and a start time, all
 * set at construction and exposed through getters. toString puts the result's test type before the
 * result's own text.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.threshold.StatisticsUtils;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

public class BaselineViolation
{
    private UniqueMeasureIdentifierInterface violatingUmi;
    private StatisticsUtils.TestResult testResult;
    private int repeatCount;
    private long startTimestamp;

    public BaselineViolation(UniqueMeasureIdentifierInterface umi, StatisticsUtils.TestResult testResult, int repeatCount, long startTimestamp)
    {
        super();
        this.violatingUmi = umi;
        this.testResult = testResult;
        this.repeatCount = repeatCount;
        this.startTimestamp = startTimestamp;
    }

    public UniqueMeasureIdentifierInterface getViolatingUmi()
    {
        return violatingUmi;
    }

    public StatisticsUtils.TestResult getTestResult()
    {
        return testResult;
    }

    public int getRepeatCount()
    {
        return repeatCount;
    }

    public long getStartTimestamp()
    {
        return startTimestamp;
    }

    @Override
    public String toString()
    {
        StringBuilder sb=new StringBuilder();
        // testResult must be non-null here, since its type is read directly.
        sb.append("Baseline violated: ").append(testResult.getTestResultType()).append(" - ").append(testResult);
        return sb.toString();
    }
}
