package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.ErrorDetectionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Error-Detection-Handler that creates an ErrorDetection source-metric based on the Service-
 * Error source. Returns for each application the error percentage calculated as
 * (count(failedActions)/count(Actions)).
 * 
 */
public abstract class ErrorDetectionPercentageOfflineHandler implements OfflineChartProcessingHandler
{

    /**
     * Logger
     */
    protected Logger log = Logger.getLogger(this.getClass().getName());

    /**
     * Returns the source measure reference of which e.g. the failure percentage
     * should be calculated.
     * 
     * @return The source measure reference
     */
    protected abstract MeasureReference<MeasureConfig> getSourceMeasureReference();

    /**
     * {@inheritDoc}
     */
    @Override
    public List<UniqueMeasureIdentifierInterface> getRequiredSourceUmis(UniqueMeasureIdentifierInterface umi)
    {
        MeasureReferenceInterface measureReference = umi.getMeasureReference();

        if (measureReference == null)
            return Collections.emptyList();

        // The data object must be an ErrorDetectionMeasure; any other type throws
        // ClassCastException.
        ErrorDetectionMeasure errorDetectionMeasure = (ErrorDetectionMeasure) measureReference.getDataObjectReadOnly();

        if (errorDetectionMeasure == null)
            return Collections.emptyList();

        MeasureReferenceInterface requestedMeasureRef = errorDetectionMeasure.getSourceMeasureReference();

        UniqueMeasureIdentifier resultUmi;
        // The measure's own source reference takes precedence. The handler's default is used only
        // when the measure has none.
        if (requestedMeasureRef != null)
        {
            resultUmi = new UniqueMeasureIdentifier(umi.getSystemId(), requestedMeasureRef);
        }
        else
        {
            resultUmi = new UniqueMeasureIdentifier(umi.getSystemId(), getSourceMeasureReference());
        }

        // Exactly one source UMI is always requested, which createResultSeries relies on.
        return Collections.singletonList((UniqueMeasureIdentifierInterface) resultUmi);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ChartSeries<Double> createResultSeries(Map<UniqueMeasureIdentifierInterface, ChartSeries<?>> results, UmiChartSource cs,
            UniqueMeasureIdentifierInterface umi)
    {
        /*
         * root chart-series (not attached to this.umi but to some nonsense configuration-preset-uid) which will be sent to client - this way
         * the datetree of the result will be rendered correctly
         */
        ChartSeries<Double> resultSeries = new DefaultChartSeries<Double>(cs);

        // Null or empty results give null, not an empty series.
        if (results == null || results.isEmpty())
            return null;

        /*
         * since there should only be one instruction for the requested level, only one (dashboard-source <-> query-source) tuple should exist
         */
        assert (results.size() == 1);

        // map should contain exactly one entry
        Map.Entry<UniqueMeasureIdentifierInterface, ChartSeries<?>> chartSeriesEntry = results.entrySet().iterator().next();

        /*
         * the requested source-config, individually calculated
         */
        UniqueMeasureIdentifierInterface sourceUmi = chartSeriesEntry.getKey();
        assert (sourceUmi != null);

        /* check whether the returned umi matches the expected source metric */
        MeasureReference<MeasureConfig> expectedInstructionMeasureReference = getSourceMeasureReference();

        assert (expectedInstructionMeasureReference != null);
        // With assertions enabled, the single result must carry the metric key id of
        // getSourceMeasureReference().
        assert (sourceUmi.getMeasureReference().getMetricKeyId().equals(expectedInstructionMeasureReference.getMetricKeyId())) : "got aggregated-series for wrong source metric-key-id: "
                + sourceUmi.getMeasureReference().getMetricKeyId() + ", expected: " + expectedInstructionMeasureReference.getMetricKeyId();

        /* the aggregated series-config */
        ChartSeries<?> aggregatedSeries = chartSeriesEntry.getValue();

        // The root sequence is the percentage over the whole aggregated series. Children below
        // hold the per-child percentages.
        resultSeries.setChartRecordSequence(toPercentSequence(aggregatedSeries));

        // 'duplicate' second level (agent) and third level (service)
        // the child's source-name - if present - should indicate the service
        //
        // create entry for root level
        for (ChartSeries<?> afcs : aggregatedSeries.getChildren())
        {
            // the dashboard-child.source: (server-type, server-name, sub-info, name)
            UmiChartSource resultSource = (UmiChartSource) afcs.getSource();

            /*
             * agent and application of the calculated reference
             */
            String agentHost = resultSource.getLightweightUniqueMeasureIdentifier().getAgentHost();
            String agentName = resultSource.getLightweightUniqueMeasureIdentifier().getAgentName();
            String application = resultSource.getLightweightUniqueMeasureIdentifier().getApplication();

            /*
             * the dashboard-child.sequence: already re-mapped to fit the initial interval
             */
            ChartRecordSequence<Double> resultSequence = this.toPercentSequence(afcs);

            /*
             * - on offline-analysis the source-timer will request one single, merged tag-series - the dashboard source will define, which series
             * the timer will show
             */
            UmiChartSource uniqueDashboardChildSource = cs.clone();

            Map<String, Object> tagsMap = resultSource.getLightweightUniqueMeasureIdentifier().getTags();

            // check matching tags
            if (!checkTags(tagsMap, cs))
                continue;

            // Every child is named with the client source's key id, not the result child's, so all
            // children share one name.
            String keyId = cs.getLightweightUniqueMeasureIdentifier().getKeyId();
            uniqueDashboardChildSource.setName(keyId);
            // For series where no data is available, no tag is send with the source.
            // -> Complete the source-information without the information in the tag.
            uniqueDashboardChildSource.getLightweightUniqueMeasureIdentifier().setKeyId(keyId);
            uniqueDashboardChildSource.getLightweightUniqueMeasureIdentifier().setAgentHost(agentHost);
            uniqueDashboardChildSource.getLightweightUniqueMeasureIdentifier().setAgentName(agentName);
            uniqueDashboardChildSource.getLightweightUniqueMeasureIdentifier().setApplication(application);
            uniqueDashboardChildSource.getLightweightUniqueMeasureIdentifier().setTags(tagsMap);
            // The child source takes agent, application and tags from the result child. Everything
            // else comes from the clone of the client source.
            uniqueDashboardChildSource.setFetchAllAttachedDynamicMeasures(false);

            try
            {
                // Only AgentGroup, AgentName, AgentHost and BaselineAlertingState are taken from
                // the result child; all other keys keep the client's values.
                DisplaySourceInfo dsi = cs.getDisplayAgentInfo().clone();

                if (resultSource.getDisplayAgentInfo().hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentGroup))
                    dsi.putSourceInfo(DisplaySourceInfo.SourceInfo.AgentGroup, resultSource.getDisplayAgentInfo().getSourceInfo(
                            DisplaySourceInfo.SourceInfo.AgentGroup));
                if (resultSource.getDisplayAgentInfo().hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentName))
                    dsi.putSourceInfo(DisplaySourceInfo.SourceInfo.AgentName, resultSource.getDisplayAgentInfo().getSourceInfo(
                            DisplaySourceInfo.SourceInfo.AgentName));
                if (resultSource.getDisplayAgentInfo().hasSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost))
                    dsi.putSourceInfo(DisplaySourceInfo.SourceInfo.AgentHost, resultSource.getDisplayAgentInfo().getSourceInfo(
                            DisplaySourceInfo.SourceInfo.AgentHost));
                if (resultSource.getDisplayAgentInfo().hasSourceInfo(DisplaySourceInfo.SourceInfo.BaselineAlertingState))
                    dsi.putSourceInfo(DisplaySourceInfo.SourceInfo.BaselineAlertingState, resultSource.getDisplayAgentInfo().getSourceInfo(
                            DisplaySourceInfo.SourceInfo.BaselineAlertingState));
                uniqueDashboardChildSource.setDisplayAgentInfo(dsi);

            }
            catch (CloneNotSupportedException e)
            {
                // If cloning fails, the child keeps the display info it got from cs.clone() and is
                // still added.
                log.log(Level.WARNING, "error cloning DisplaySourceInfo", e);
            }

            ChartSeries<Double> rootChild = new DefaultChartSeries<Double>(uniqueDashboardChildSource);
            rootChild.setChartRecordSequence(resultSequence);

            // Parent link and child list are both set, so the tree can be walked in either
            // direction.
            rootChild.setParent(resultSeries);
            resultSeries.addChild(rootChild);
        }

        return resultSeries;
    }

    /**
     * Defines whether the given source should be accepted with its tags or not.
     * 
     * @param tagsMap The tags from the source
     * @param cs The source from the client
     * @return true if the source should be accepted, false if the source is rejected.
     */
    protected boolean checkTags(Map<String, Object> tagsMap, UmiChartSource cs)
    {
        // The default accepts every child; subclasses narrow this.
        return true;
    }

    private ChartRecordSequence<Double> toPercentSequence(ChartSeries<?> series)
    {
        List<?> records = series.getRecords().getAll();
        ChartRecordSequence<Double> sequence = new DefaultChartRecordSequence<Double>();

        for (Object record : records)
        {
            if (record instanceof StatisticalChartRecord)
            {
                StatisticalChartRecord statisticalChartRecord = (StatisticalChartRecord) record;
                // Records with a count of zero are dropped to avoid dividing by zero, leaving no
                // point at that x.
                if (statisticalChartRecord.getCount() > 0)
                {
                    // Example: sum 3 over count 12 gives 0.25, stored as 25.0.
                    double value = statisticalChartRecord.getSum() / statisticalChartRecord.getCount();
                    double valuePercent = value * 100;
                    sequence.addChartRecord(new DefaultChartRecord<Double>(statisticalChartRecord.getX(), valuePercent), false);
                }
            }
            else
            {
                // Without -ea, non-statistical records are skipped silently.
                assert (false) : "ChartRecordSequence not instance of StatisticalChartRecord";
            }
        }

        return sequence;
    }

}
