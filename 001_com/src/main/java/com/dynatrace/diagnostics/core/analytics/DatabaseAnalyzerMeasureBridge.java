/*
 * Links database records to measures: only DatabaseRecord instances are accepted, they are grouped
 * under "Database", and each measure is a JdbcMeasure built from the metric reference and the
 * record's SQL.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

public class DatabaseAnalyzerMeasureBridge extends DefaultAnalyzerMeasureBridge<MeasureConfig> {

	@Override
	public boolean canAnalyze(Record record) {
		return (record instanceof DatabaseRecord);
	}

	@Override
	public String getMetricGroupName() {
		return "Database";
	}

	@Override
	protected Measure<MeasureConfig> instantiateMeasure(MetricReferenceInterface metricReferenceInterface, Record record) {
		// Casts without a check, relying on canAnalyze having accepted the record.
		return new JdbcMeasure(metricReferenceInterface, ((DatabaseRecord)record).getSql());
	}

}
