/*
 * Links JNDI analyzer results to measures: only JNDIRecord instances are accepted, they are
 * grouped under "Naming Services", and each becomes a JndiMeasure built from the record's lookup
 * name.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.JndiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

public class JNDIAnalyzerMeasureBridge extends DefaultAnalyzerMeasureBridge<MeasureConfig> {
	@Override
	public boolean canAnalyze(Record record) {
		return record instanceof JNDIRecord;
	}

	@Override
	public String getMetricGroupName() {
		return "Naming Services";
	}

	@Override
	protected Measure<MeasureConfig> instantiateMeasure(MetricReferenceInterface metricReference, Record record) {
		// Throws ClassCastException for any record that canAnalyze would reject.
		JNDIRecord jndiRecord = (JNDIRecord) record;
		return new JndiMeasure(metricReference, jndiRecord.getLookupName());
	}
}
