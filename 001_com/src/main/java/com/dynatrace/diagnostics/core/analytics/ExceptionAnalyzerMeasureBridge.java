/*
 * Turns exception analyzer records into measures for the "Exceptions" metric group. Only
 * ExceptionRecord instances are accepted, and each yields an ExceptionMeasure built from the
 * record's throwable class and message.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

public class ExceptionAnalyzerMeasureBridge extends DefaultAnalyzerMeasureBridge<MeasureConfig> {	
	@Override
	public boolean canAnalyze(Record r) {
		return (r instanceof ExceptionRecord);
	}	
	
	@Override
	public String getMetricGroupName() {
		return "Exceptions";
	}

	@Override
	protected Measure<MeasureConfig> instantiateMeasure(MetricReferenceInterface metric, Record r) {
		// Repeats the canAnalyze check, so any other record type yields null instead of failing
		// the cast.
		if (r instanceof ExceptionRecord) {
			ExceptionRecord er = (ExceptionRecord)r;
			return new ExceptionMeasure(metric, er.getThrowableClass(), er.getMessage());
		} else {
			return null;
		}
	}	
}
