/*
 * Connects WebrequestRecord results to measures. It accepts only WebrequestRecord instances and
 * reports them under the "Web Requests" group. It creates a WebrequestMeasure for each metric
 * reference, bound to the record's URI and query string unless the key id is "URI Pattern Value".
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

public class WebrequestAnalyzerMeasureBridge extends DefaultAnalyzerMeasureBridge<MeasureConfig> {
	@Override
	public boolean canAnalyze(Record record) {
		return (record instanceof WebrequestRecord);
	}

	@Override
	public String getMetricGroupName() {
		return "Web Requests";
	}

	@Override
	protected Measure<MeasureConfig> instantiateMeasure(MetricReferenceInterface metricRef, Record record) {
		// A null metric reference yields no measure. The cast below assumes canAnalyze accepted
		// the record, and any other record type throws a ClassCastException.
		if (metricRef == null) return null;
		WebrequestRecord webRequest = (WebrequestRecord) record;
		if ("URI Pattern Value".equals(metricRef.getKeyId())) {
			return new WebrequestMeasure(metricRef);
		} else {
			return new WebrequestMeasure(metricRef, webRequest.getUri(), webRequest.getQueryString(), null, null);
		}
	}

}
