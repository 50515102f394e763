/*
 * Seeds offline baselines from history and retests them on demand. When observations are added,
 * the whole stored history of each UMI is read synchronously: percentiles at daily resolution for
 * KS tests, and time series at hourly resolution for binomial tests. retestAllMeasures later
 * retests every buffered observation at the timeline's current time. It uses a fixed default
 * configuration and the offline retention time.
 */
package com.dynatrace.diagnostics.core.aggregators;

import com.dynatrace.diagnostics.core.percentiles.Percentiles;
import com.dynatrace.diagnostics.core.percentiles.PercentilesSequence;
import com.dynatrace.diagnostics.core.timeseries.DefaultTimeSeriesRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecord;
import com.dynatrace.diagnostics.core.timeseries.StatisticalRecordSequence;
import com.dynatrace.diagnostics.core.timeseries.TimeSeriesRecordProvider;
import com.dynatrace.diagnostics.server.interfaces.BaseliningConfigProvider;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfiguration;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningConfigurationPerSplitting;
import com.dynatrace.diagnostics.server.shared.baseline.BaseliningHiddenConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartResolutions;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.util.modern.timeline.TimelineProvider;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OfflineBaselinesCenter extends AbstractBaselinesCenter {

	public OfflineBaselinesCenter(TimelineProvider timeline, TimeSeriesRecordProvider timeSeriesProvider, PercentilesProvider percentilesProvider, MeasureCenterInterface measureCenter) {
		super(null, timeline, timeSeriesProvider, percentilesProvider, measureCenter);
	}

	@Override
	protected void onMeasurementAdded(BaselineMeasurement[] observations) {
		// reads the historical data synchronously
		BaseliningHiddenConfiguration config = BaseliningConfiguration.HIDDEN;
		// A null array adds nothing and is skipped.
		if(observations == null) return;
		for (BaselineMeasurement origObservation : observations) {
			UniqueMeasureIdentifierInterface umi = origObservation.getUmi();
			switch (origObservation.getBaselineTestType()) {
				case KS:
					// A range from 0 to Long.MAX_VALUE requests the entire stored history rather
					// than a recent window.
					long minimumTimestamp = 0;
					Map<UniqueMeasureIdentifierInterface, PercentilesSequence> ks = percentilesProvider.getPercentilesSequences(
							Collections.singletonList(umi), minimumTimestamp, Long.MAX_VALUE, ChartResolutions.CHART_RESOLUTION_1D);

					// A UMI with no stored sequence gets an empty list, so the merged Percentiles
					// starts with zero observations.
					List<Percentiles> pcts = ks.get(umi) == null ? Collections.<Percentiles>emptyList() : ks.get(umi).getAsSortedList();
					Percentiles percentiles0 = new Percentiles(pcts);
					// If the configured minimum is 100 and history holds 40 observations, 60
					// remain; the baseline gets null percentiles and waits for 60 more. With 150
					// observations the result is -50, which is clamped to 0, and the merged
					// percentiles are used.
					long remainingObservCount = config.getBaselineKsMinimumObservCount() - percentiles0.getObservCount();
					if(remainingObservCount > 0) {
						percentiles0 = null;
					}

					((BaselineMeasurementKs) origObservation).updateBaseline(percentiles0, timeline.getCurrentTimestamp(), Long.MAX_VALUE, Math.max(0, remainingObservCount));

					break;
				case BINOM:
					long minimumBinomTimestamp = 0;
					Map<UniqueMeasureIdentifierInterface, StatisticalRecordSequence> binomSeriesMap = timeSeriesProvider.getTimeSeriesRecordSequences(
							Collections.singletonList(umi), minimumBinomTimestamp, Long.MAX_VALUE, ChartResolutions.CHART_RESOLUTION_1H, null);

					List<StatisticalRecord> series = binomSeriesMap.get(umi) == null ? Collections.<StatisticalRecord>emptyList() : binomSeriesMap.get(umi).getRecordsAsShallowCopy();
					// All hourly records are merged into one record, whose count and sum cover the
					// whole history.
					StatisticalRecord timeseries = new DefaultTimeSeriesRecord(series);

					long remainingBinomObservCount = config.getBaselineBinomMinimumObservCount() - timeseries.getCount();
					double sum = timeseries.getSum();
					int count = timeseries.getCount();
					// When history is too short, a sum of -1 and a count of 0 are passed in place
					// of real values, together with the remaining count.
					if(remainingBinomObservCount > 0) {
						sum = -1.0D;
						count = 0;
					}

					((BaselineMeasurementBinom) origObservation).updateBaseline(sum, count, timeline.getCurrentTimestamp(), Long.MAX_VALUE, Math.max(0, remainingBinomObservCount));
					break;
				// Test types other than KS and BINOM get no historical seeding.
				default:
					break;
			}
		}
	}

	@Override
	protected void onObservationAddedOrTestDone(BaselineMeasurement updatedObservation, boolean testDone) {
		super.onObservationAddedOrTestDone(updatedObservation, testDone);
	}

	/**
	 * Returns the default settings for every UMI and ignores saves, so retests never read or
	 * persist per-measure configuration.
	 */
	private BaseliningConfigProvider configProvider = new BaseliningConfigProvider() {
		@Override
		public BaseliningConfigurationPerSplitting readBaselineSettings(UniqueMeasureIdentifierInterface umi) {
			return BaseliningConfigurationPerSplitting.DEFAULT;
		}

		@Override
		public void saveBaselineSettings(UniqueMeasureIdentifierInterface umi, BaseliningConfigurationPerSplitting config) {
		}
	};

	public void retestAllMeasures() {
		long timestamp = timeline.getCurrentTimestamp();
		// Each observation in every buffered array is retested.
		for (BaselineMeasurement[] observations : baselinesBuffer.values()) {
			for (BaselineMeasurement observation : observations) {
				observation.retestIfNecessaryAndUpdateConfiguration(timestamp, BaselineMeasurement.OFFLINE_HISTORICAL_DATA_RETENTION_TIME, configProvider);
			}
		}
	}
}
