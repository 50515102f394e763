/*
 * Links web service analysis results to measures: it accepts only WebServiceRecord instances,
 * files their measures under one fixed metric group name, and builds each measure from the
 * record's endpoint and operation name.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.WebServiceMeasure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

public class WebServiceAnalyzerMeasureBridge extends DefaultAnalyzerMeasureBridge<MeasureConfig> {

	@Override
	public boolean canAnalyze(Record record) {
		return (record instanceof WebServiceRecord);
	}

	@Override
	public String getMetricGroupName() {
		return "Web Services";
	}

	@Override
	protected Measure<MeasureConfig> instantiateMeasure(
			MetricReferenceInterface mri, Record record) {
		// The cast holds only for records that canAnalyze accepts; any other Record type throws
		// ClassCastException here.
		WebServiceRecord wsRecord = ((WebServiceRecord)record);
		return new WebServiceMeasure(mri, wsRecord.getEndpoint(), wsRecord.getOperationName());
	}

}
