package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

/**
 * Error-Detection-Handler that creates an ErrorDetection source-metric based on the Service-
 * Error source. Error count of UEM-Actions are filtered out. Returns for each page the error
 * percentage of actions calculated as (count(failedActions)/count(Actions)).
 * 
 */
public class ErrorDetectionFailedUemActionPercentageOfflineHandler extends ErrorDetectionPercentageOfflineHandler
{
    /**
     * Built once per handler instance and returned unchanged by getSourceMeasureReference.
     */
    private MeasureReference<MeasureConfig> failedUemActionMeasure = null;

    /**
     * Default constructor
     */
    public ErrorDetectionFailedUemActionPercentageOfflineHandler()
    {
        MetricGroupReferenceInterface mgr = MetricGroupFactory.instance().createErrorDetectionMetricGroup();
        // The key id of the error detection metric group is what createResultSeries compares the
        // returned series' metric key id against.
        failedUemActionMeasure = new MeasureReference<MeasureConfig>("Failed Page Action Count", "Failed Page Action Count", "Failed Page Action Count",
                mgr.getKeyId());
        Measure<MeasureConfig> failedUemActionMeasureThresholdAggregationCriteria = new Measure<MeasureConfig>(MetricReference.resolveMetricReference(mgr,
                "Failed Page Action Count"));
        failedUemActionMeasure.commitNewDataObject(failedUemActionMeasureThresholdAggregationCriteria);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected MeasureReference<MeasureConfig> getSourceMeasureReference()
    {
        // checkTags is not overridden here, so every child series is accepted.
        return failedUemActionMeasure;
    }
}
