/*
 * Turns messaging analyzer output into measures. It accepts only JMSMessageTypeRecord, files them
 * under the "Messaging" metric group, and builds each JmsMeasure from the metric reference and the
 * record's destination name.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.JmsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

public class JMSAnalyzerMeasureBridge  extends DefaultAnalyzerMeasureBridge<MeasureConfig> {


	@Override
	public boolean canAnalyze(Record record) {
		return record instanceof JMSMessageTypeRecord;
	}

	@Override
	public String getMetricGroupName()	 {
		return "Messaging";
	}

	@Override
	protected Measure<MeasureConfig> instantiateMeasure(MetricReferenceInterface mri, Record record) {
		// The cast relies on canAnalyze having accepted the record first.
		JMSMessageTypeRecord jmsRecord = (JMSMessageTypeRecord) record;
		return new JmsMeasure(mri, jmsRecord.getDestinationName());
	}

}
