/*
 * Attaches baseline test measurements to chart series, and reads and saves baseline settings under
 * full measure identifiers. checkBaselineViolationsForCharting first walks the series tree through
 * collectBaselineSeries. That step turns each series' lightweight identifier into a full one via
 * lookupUmi, groups the series by it and marks series whose baseline alerting is off. It then
 * queries all collected identifiers in one call and hands each series the measurements for the
 * test types its aggregation selects. lookupUmi rewrites failure percentage metric ids to their
 * count counterparts, so settings and measurements are looked up under the count metric.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.aggregators.BaselineChartingMeasurement;
import com.dynatrace.diagnostics.core.aggregators.LightweightBaselinesChartProviderInterface;
import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.threshold.StatisticsUtils.TestResultType;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.server.interfaces.BaseliningConfigProvider;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfigurationPerSplitting;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.modern.MultiMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Helpers for attaching baseline data to chart series and for reading and saving baseline settings.
 */
public class ChartBaselineUtils {
    /**
     * Count aggregations are checked with the binomial and Poisson tests; every other aggregation
     * uses the binomial test plus two KS test variants. These arrays are shared, so callers must
     * only read them.
     */
    private static final TestResultType[] countTestTypes = {TestResultType.BinomTest, TestResultType.PoissonTest};
    private static final TestResultType[] otherTestTypes = {TestResultType.BinomTest, TestResultType.KSTest50, TestResultType.KSTest90};

	private ChartBaselineUtils()
    {
    }

    /**
     * The match is exact and case sensitive; a null id returns false because equals is called on
     * the literals.
     */
    public static boolean isBaselineViolationId(String violationId) {
        return "Average response time degraded".equals(violationId) ||
		   "Response time degraded for slow requests".equals(violationId) ||
		   "Failure rate too high".equals(violationId);
    }

    /**
	 * read all series which could have baseline settings and query for these.
	 */
	public static void checkBaselineViolationsForCharting(LightweightBaselinesChartProviderInterface lightweightBaselineProvider,
	                                                      BaseliningConfigProvider baselineConfigProvider,
	                                                      List<? extends ChartSeries<?>> timeSeriesChartRecords,
	                                                      LocationIndependentTimeframe timeframe) {

		// A multimap is used because several series can resolve to the same identifier, and each
		// of them must receive the same measurements.
		MultiMap<UniqueMeasureIdentifierInterface, ChartSeries<?>> candidateSeries = MultiMap.createDefaultArrayListMultiMap();
		collectBaselineSeries(baselineConfigProvider, timeSeriesChartRecords, timeframe, candidateSeries);

		@SuppressWarnings("unchecked")
		Map<TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>> baselineChartingMeasurements =
				lightweightBaselineProvider.<UniqueMeasureIdentifierInterface>getBaselineChartingMeasurementsByTestType(
						candidateSeries.keySet(), timeframe);
		// With no data at all, no series has its baseline measurements set, so series keep
		// whatever they held before.
		if (baselineChartingMeasurements == null || baselineChartingMeasurements.isEmpty()) {
			return;
		}

		for(Map.Entry<UniqueMeasureIdentifierInterface, Collection<ChartSeries<?>>> seriesKV : candidateSeries.entrySet()) {
			UniqueMeasureIdentifierInterface uniqueMeasureId = seriesKV.getKey();
			Collection<ChartSeries<?>> series = seriesKV.getValue();


			for(ChartSeries<?> ser : series) {
				// The cast holds because collectBaselineSeries only adds series with an
				// UmiChartSource. The result is null when no selected test type has data for this
				// identifier, and that null is passed to the series.
				Map<TestResultType, List<BaselineChartingMeasurement>> chartingMeasurementsByTestType = collectBaselineMeasurements(baselineChartingMeasurements,
						uniqueMeasureId, selectTestTypes((UmiChartSource)ser.getSource()));
				ser.setBaseLineChartingMeasurements(chartingMeasurementsByTestType);
			}
		}
	}

	/**
	 * Builds a test-type-to-measurements map for one identifier, covering only the requested test
	 * types that have data. The map is created lazily, so the result is null rather than empty
	 * when nothing matches. Example: a Count series where only BinomTest has data yields
	 * {BinomTest: list}.
	 */
	private static Map<TestResultType, List<BaselineChartingMeasurement>> collectBaselineMeasurements(Map<TestResultType, Map<UniqueMeasureIdentifierInterface, List<BaselineChartingMeasurement>>> baselineChartingMeasurements,
	                                                                                                  UniqueMeasureIdentifierInterface uniqueMeasureId,
	                                                                                                  TestResultType... testTypes)
	{
		Map<TestResultType, List<BaselineChartingMeasurement>> resultMap = null;
		for (TestResultType testType : testTypes) {
			Map<UniqueMeasureIdentifierInterface,List<BaselineChartingMeasurement>> m = baselineChartingMeasurements.get(testType);
			if(m == null)
				continue;

			List<BaselineChartingMeasurement> measurements = m.get(uniqueMeasureId);
			if(measurements == null)
				continue;

			if(resultMap == null)
				resultMap = New.HashMap();
			resultMap.put(testType, measurements);
		}

		return resultMap;
	}

	/**
	 * Only UmiChartSource sources can request baselines; any other source, or a null source, gives
	 * false.
	 */
	public static boolean isBaselineRequested(ChartSeries<?> series) {
		if (series.getSource() instanceof UmiChartSource) {
			return ((UmiChartSource)series.getSource()).isFetchBaselineData();
		}
		return false;
	}

	private static TestResultType[] selectTestTypes(UmiChartSource umiChartSource) {
		if (umiChartSource.getAggregationType().getAggregation() == Aggregation.Count) {
			return countTestTypes;
		} else {
			return otherTestTypes;
		}
	}

	private static void collectBaselineSeries(BaseliningConfigProvider baselineConfigProvider, List<? extends ChartSeries<?>> timeSeriesChartRecords,
	                                          LocationIndependentTimeframe timeframe,
	                                          MultiMap<UniqueMeasureIdentifierInterface, ChartSeries<?>> candidateSeries) {
		if(timeSeriesChartRecords == null)
			return;

		// Elements are taken as Object and type-checked, so anything that is not a ChartSeries is
		// skipped.
		for(Object tscr : timeSeriesChartRecords) {
			if( ! (tscr instanceof ChartSeries) )
				continue;
			ChartSeries<?> ser = (ChartSeries<?>) tscr;

			final ChartSource source = ser.getSource();
			// A series without an UmiChartSource is skipped before the recursion below, so its
			// children are never visited.
			if(source == null || ! (source instanceof UmiChartSource))
				continue;
			UmiChartSource umiChartSource = (UmiChartSource)ser.getSource();

			UniqueMeasureIdentifier umi = lookupUmi(umiChartSource.getLightweightUniqueMeasureIdentifier());
			candidateSeries.put(umi, ser);

			// Settings are read once per series, even when several series share an identifier.
			// With alerting disabled, a warning entry is added to the display info, which is
			// created first if the source has none.
			BaseliningConfigurationPerSplitting baseliningConfig = baselineConfigProvider.readBaselineSettings(umi);
			if(!baseliningConfig.isAlertingEnabled()) {
				// add warning info
				DisplaySourceInfo dsi = umiChartSource.getDisplayAgentInfo();
				if(dsi == null) {
					dsi = new DisplaySourceInfo();
					umiChartSource.setDisplayAgentInfo(dsi);
				}

				dsi.putSourceInfo(DisplaySourceInfo.SourceInfo.BaselineAlertingState, "alerting disabled");
			}

			// The recursion runs after the parent is added, so parents enter the multimap before
			// their children. A null children list ends the recursion through the null check at
			// the top.
			collectBaselineSeries(baselineConfigProvider, ser.getChildren(), timeframe, candidateSeries);
		}
	}

    /**
     * Returns null for a null input. Otherwise it copies every field of the lightweight identifier
     * into a new MeasureReference, normalizes failure metrics, and wraps the reference with the
     * system id.
     */
    public static UniqueMeasureIdentifier lookupUmi(LightweightUniqueMeasureIdentifier lightweightUmi) {
	    if(lightweightUmi == null)
		    return null;

        MeasureReference<?> measureReference = new MeasureReference(lightweightUmi.getKeyId(),
                MeasureReference.createMeasureForType(lightweightUmi.getMeasureType()),
                lightweightUmi.getParentKeyId(),
                lightweightUmi.getAgentName(),
                lightweightUmi.getAgentHost(),
                lightweightUmi.getMetricKeyId(),
                lightweightUmi.getMetricGroupKeyId(),
                lightweightUmi.getCollectorId(),
                lightweightUmi.getApplication(),
                lightweightUmi.getTags());

	    // The reference is changed in place, so this has to run before it is wrapped into the
	    // identifier returned below.
	    normalizeFailureMetric(measureReference);

        return new UniqueMeasureIdentifier(lightweightUmi.getSystemId(), measureReference);
    }

	// Maps failure percentage metrics to their count counterparts in the metric, parent and key ids.
	private static void normalizeFailureMetric(MeasureReference<?> measureReference) {
		// All three ids are rewritten below, and calling replace on a null id would throw, so
		// normalization is skipped unless all three are set.
		if(measureReference.getKeyId() == null
		   ||
	       measureReference.getParentKeyId() == null
		   ||
		   measureReference.getMetricKeyId() == null)
		{
			return ;
		}

		String metricKeyId = measureReference.getMetricKeyId();
		String newMetricKeyId = null;
		// Example: metric "Failed Transaction Percentage" becomes "Failed Transaction Count".
		// Every literal occurrence of the old name in the parent and key ids is replaced too. Any
		// other metric leaves the reference unchanged.
		if("Failed Transaction Percentage".equals(metricKeyId))
			newMetricKeyId = "Failed Transaction Count";
		else if("Failed Page Action Percentage".equals(metricKeyId))
			newMetricKeyId = "Failed Page Action Count";

		if(newMetricKeyId == null)
			return;

		measureReference.setMetricKeyId(newMetricKeyId);
		String parentKeyId = measureReference.getParentKeyId();
		measureReference.setParentKeyId(parentKeyId.replace(metricKeyId, newMetricKeyId));
		measureReference.setKeyId(measureReference.getKeyId().replace(metricKeyId, newMetricKeyId));
	}

    /**
     * Returns the active splitting's settings, but with the static threshold error taken from the
     * selected key measure's settings, which costs two reads.
     */
    public static BaseliningConfigurationPerSplitting readBaseliningConfigurationPerSplitting(BaseliningConfigProvider baselineConfigProvider,
                                                                                              LightweightUniqueMeasureIdentifier activeSplittingUmi,
                                                                                              LightweightUniqueMeasureIdentifier selectedKeyMeasure) {
        final UniqueMeasureIdentifier umi = lookupUmi(activeSplittingUmi);
        final UniqueMeasureIdentifier staticUmi = lookupUmi(selectedKeyMeasure);
        return baselineConfigProvider.readBaselineSettings(umi)
            .withStaticThresholdError(baselineConfigProvider.readBaselineSettings(staticUmi).getStaticThresholdError());
    }

    /**
     * Saves the full config under the active splitting. It then reads the selected key measure's
     * settings and writes them back with only the static threshold error replaced from config.
     */
    public static void saveBaseliningConfigurationPerSplitting(BaseliningConfigProvider baselineConfigProvider,
                                                               BaseliningConfigurationPerSplitting config,
                                                               LightweightUniqueMeasureIdentifier activeSplittingUmi,
                                                               LightweightUniqueMeasureIdentifier selectedKeyMeasure) {
        final UniqueMeasureIdentifier umi = lookupUmi(activeSplittingUmi);
        final UniqueMeasureIdentifier staticUmi = lookupUmi(selectedKeyMeasure);
        // Only the static threshold error is stored under staticUmi, so the value read back
        // through staticUmi matches what was saved here.
        baselineConfigProvider.saveBaselineSettings(umi, config);
        baselineConfigProvider.saveBaselineSettings(staticUmi, baselineConfigProvider.readBaselineSettings(staticUmi)
            .withStaticThresholdError(config.getStaticThresholdError()));
    }
}
