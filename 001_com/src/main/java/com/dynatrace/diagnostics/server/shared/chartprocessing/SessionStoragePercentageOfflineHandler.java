/*
 * Computes the configured measure's sum as a percentage of the 'Session storage - Session writing
 * time' sum, with both measures resolved by name in the metric group from
 * createDtdServerMetricGroup. getRequiredSourceUmis first builds the two measure references once
 * per instance and names them as the sources. createResultSeries later recognizes the fetched
 * series by comparing their keys with those stored references, so it must run after
 * getRequiredSourceUmis on the same instance. Records of the two series are paired by order, not
 * by x value.
 */
package com.dynatrace.diagnostics.server.shared.chartprocessing;

import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Computes the percentage of a configured measure relative to the 'Session storage - Session writing time' measure
 * (see {@link #createResultSeries(Map, UmiChartSource, UniqueMeasureIdentifierInterface)}).
 */
public class SessionStoragePercentageOfflineHandler implements OfflineChartProcessingHandler {
	/** The name of the measure to compute the percentage for. */
	private String measureName;

	/**
	 * Constructor.
	 *
	 * @param measureName
	 *            The configured/requested measure name.
	 */
	public SessionStoragePercentageOfflineHandler(String measureName) {
		this.measureName = measureName;
	}

	/** Reference for 'Session storage - Session writing time' measure. */
	private MeasureReference<MeasureConfig> sessionWritingTimeReference = null;

	/**
	 * Reference for the actually configured measure name to compute the percentage for.
	 */
	private MeasureReference<MeasureConfig> configuredReference = null;

	@Override
	public List<UniqueMeasureIdentifierInterface> getRequiredSourceUmis(UniqueMeasureIdentifierInterface requestedUmi) {
		this.ensureReferences();

		List<UniqueMeasureIdentifierInterface> result = new ArrayList<UniqueMeasureIdentifierInterface>(2);

		result.add(new UniqueMeasureIdentifier(requestedUmi.getSystemId(), sessionWritingTimeReference));
		result.add(new UniqueMeasureIdentifier(requestedUmi.getSystemId(), configuredReference));

		return result;
	}

	@Override
	public ChartSeries<Double> createResultSeries(Map<UniqueMeasureIdentifierInterface, ChartSeries<?>> aggregatedSourceSeries,
			UmiChartSource requestedSource, UniqueMeasureIdentifierInterface requestedUmi) {
		// Exactly two entries are expected; with assertions off, an unmatched key is ignored and a
		// missing side leaves its series null, which computePercentageSequence then dereferences.
		assert aggregatedSourceSeries.size() == 2;

		DefaultChartSeries<Double> result = new DefaultChartSeries<Double>(requestedSource);

		ChartSeries<Double> writing = null;
		ChartSeries<Double> configured = null;

		for (Map.Entry<UniqueMeasureIdentifierInterface, ChartSeries<?>> e : aggregatedSourceSeries.entrySet()) {
			UniqueMeasureIdentifierInterface current = e.getKey();

			assert current != null;

			MeasureReferenceInterface<?> mr = current.getMeasureReference();

			// Because of the else branch, a key equal to both references would be taken only as
			// the writing-time series.
			if (mr.equals(sessionWritingTimeReference)) {
				writing = (ChartSeries<Double>) e.getValue();
			} else {
				if (mr.equals(configuredReference)) {
					configured = (ChartSeries<Double>) e.getValue();
				}
			}
		}

		result.setChartRecordSequence(computePercentageSequence(writing, configured));

		return result;
	}

	private void ensureReferences() {
		// The metric group is fetched on every call, but each reference is built only while its
		// field is still null, so later calls reuse the first references.
		MetricGroupReferenceInterface mgri = MetricGroupFactory.instance().createDtdServerMetricGroup();

		if (sessionWritingTimeReference == null) {
			sessionWritingTimeReference = new MeasureReference<MeasureConfig>("Session storage - Session writing time",
					"Session storage - Session writing time", "Session storage - Session writing time", mgri.getKeyId());
			Measure<MeasureConfig> sesFiled = new Measure<MeasureConfig>(MetricReference.resolveMetricReference(mgri,
					"Session storage - Session writing time"));

			// Each reference gets its Measure committed right away, resolved against the same
			// metric group by measure name.
			sessionWritingTimeReference.commitNewDataObject(sesFiled);
		}

		if (configuredReference == null) {
			// The name given to the constructor is used unchanged for the reference and for
			// resolving the metric.
			configuredReference = new MeasureReference<MeasureConfig>(measureName, measureName, measureName, mgri.getKeyId());
			Measure<MeasureConfig> configuredMeasure = new Measure<MeasureConfig>(MetricReference.resolveMetricReference(mgri, measureName));

			configuredReference.commitNewDataObject(configuredMeasure);
		}
	}

	private ChartRecordSequence<Double> computePercentageSequence(ChartSeries<Double> writing, ChartSeries<Double> configured) {
		// Records are paired by iteration position, not by x; the loop ends with the shorter
		// series, and each result point takes its x from the configured record.
		Iterator<ChartRecord<Double>> w = writing.getRecords().getAll().iterator();
		Iterator<ChartRecord<Double>> c = configured.getRecords().getAll().iterator();

		ChartRecordSequence<Double> result = new DefaultChartRecordSequence<Double>();

		while (w.hasNext() && c.hasNext()) {
			ChartRecord<Double> _whole = w.next();
			assert _whole instanceof StatisticalChartRecord;

			StatisticalChartRecord whole = (StatisticalChartRecord) _whole;

			ChartRecord<Double> _part = c.next();
			assert _part instanceof StatisticalChartRecord;

			StatisticalChartRecord part = (StatisticalChartRecord) _part;

			double ratio = 0;

			// E.g. part sum 30 and whole sum 120 give 30 / 120 * 100 = 25.0; a whole sum of zero
			// or less gives 0.
			if (whole.getSum() > 0) {
				ratio = part.getSum() / whole.getSum() * 100;
			}

			result.addChartRecord(new DefaultChartRecord<Double>(part.getX(), ratio), false);
		}

		return result;
	}

}
