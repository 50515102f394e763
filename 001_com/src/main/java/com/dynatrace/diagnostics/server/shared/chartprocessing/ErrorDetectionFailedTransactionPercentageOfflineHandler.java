package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

import java.util.Map;

/**
 * Error-Detection-Handler that creates an ErrorDetection source-metric based on the Service-
 * Error source. Error count of transactions are filtered out. Returns for each agent and each
 * service the error percentage of transactions calculated as
 * (count(failedTransactions)/count(transactions)).
 * 
 */
public class ErrorDetectionFailedTransactionPercentageOfflineHandler extends ErrorDetectionPercentageOfflineHandler
{
    /**
     * Built once per handler instance in the constructor and returned unchanged by
     * getSourceMeasureReference.
     */
    private MeasureReference<MeasureConfig> failedTransactionMeasure = null;

    /**
     * Default constructor
     */
    public ErrorDetectionFailedTransactionPercentageOfflineHandler()
    {
        MetricGroupReferenceInterface mgr = MetricGroupFactory.instance().createErrorDetectionMetricGroup();
        // The key id of the error detection metric group is what createResultSeries compares the
        // returned series' metric key id against.
        failedTransactionMeasure = new MeasureReference<MeasureConfig>("Failed Transaction Count", // humanReadableStringToIdentifyMetric
                "Failed Transaction Count", "Failed Transaction Count", mgr.getKeyId());
        Measure<MeasureConfig> failedTransactionMeasureThresholdAggregationCriteria = new Measure<MeasureConfig>(MetricReference.resolveMetricReference(mgr, "Failed Transaction Count"));
        // Attaches the resolved measure as the data object of this reference.
        failedTransactionMeasure.commitNewDataObject(failedTransactionMeasureThresholdAggregationCriteria);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected MeasureReference<MeasureConfig> getSourceMeasureReference()
    {
        return failedTransactionMeasure;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean checkTags(Map<String, Object> sourceTags, UmiChartSource desiredSource)
    {
        // With no tags or no client source there is nothing to compare, so the series is accepted.
        if(sourceTags == null || desiredSource == null)
            return true;

        // the data for the service/failed transaction percentage calculation
        // should be restricted to the measure on the predefined entry-point
        if(desiredSource.hasGroupingValue() && desiredSource.hasGrouping1()) 
        {
            // The tag is looked up by the name of grouping criterion 1. A source without both a
            // grouping value and criterion 1 is never filtered.
            Object tagValue = sourceTags.get(desiredSource.getGroupingCriterion1());
            if(tagValue == null)
            {
                // A series without the tag is kept, not dropped.
                return true;
            }
            else if(desiredSource.getGroupingValue().equals(tagValue))        
            {
                return true;
            }
            else
            {
                // Example: criterion "Service" with value "Checkout" keeps Service=Checkout and
                // rejects Service=Login. Matching uses equals, so a tag object of another type
                // never matches.
                return false;
            }
        }
        return true;
    }

}
