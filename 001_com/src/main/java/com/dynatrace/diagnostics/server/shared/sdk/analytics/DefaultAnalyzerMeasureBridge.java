/*
 * Builds the default measures of an analyzer from the metrics of one metric group. This happens
 * only for a record that canAnalyze accepts and a group whose key equals getMetricGroupName. The
 * subclass turns each metric into a measure, which is then wrapped in a MeasureReference.
 */
package com.dynatrace.diagnostics.server.shared.sdk.analytics;

import com.dynatrace.diagnostics.core.analytics.Record;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Provides a convenient way for the development of AnalyzerDefinitions by automatically building the Collection of default measures from
 * the metrics of the matching metric group.
 */
public abstract class DefaultAnalyzerMeasureBridge<T extends MeasureConfig> implements AnalyzerMeasureBridge {

	@Override
	public final Collection<MeasureReference<?>> getDefaultMeasures(Record record2, MetricGroupReferenceInterface mgri) {


		// Returns null when the record cannot be analyzed, but an empty list when only the metric
		// group does not match.
		if(!canAnalyze(record2)){
			return null;
		}
		List<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>();
		if(getMetricGroupName().equals(mgri.getKeyId())){
			for (MetricReferenceInterface mri : mgri.values()) {

				Measure<? extends MeasureConfig> measure = instantiateMeasure(mri, record2);
				// instantiateMeasure may return null for a metric; that metric gets no measure and
				// the loop moves on.
				if (measure == null) {
					continue;
				}
				measures.add(new MeasureReference(measure));
			}
		}

		return measures;
	}
	
	protected abstract Measure<T> instantiateMeasure(MetricReferenceInterface mri, Record record);
}
