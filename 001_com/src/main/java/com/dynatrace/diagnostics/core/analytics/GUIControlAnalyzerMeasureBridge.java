package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

/**
 * The AnalyzerMeasureBridge for GUIControlRecord records.
 *
 * There is no metric for analyzer records. Therefore we skip all analyzer
 * metric instantations by returning null in instantiateMeasure(). However to
 * tell the system that this analyzer is measurable you need to already return
 * true during canAnalyze().
 */
public class GUIControlAnalyzerMeasureBridge extends
		DefaultAnalyzerMeasureBridge<MeasureConfig> {

	@Override
	public boolean canAnalyze(Record record) {
		// Accepts every GUIControlRecord, subclasses included.
		return (record instanceof GUIControlRecord);
	}

	@Override
	public String getMetricGroupName() {
		// Fixed for every record.
		return "Servlet";
	}

	@Override
	protected Measure<MeasureConfig> instantiateMeasure(MetricReferenceInterface metricRef, com.dynatrace.diagnostics.core.analytics.Record record) {
		return null ;
	}

}
