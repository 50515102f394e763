/*
 * Turns EJBRecord results into EjbMeasure instances grouped under the "Components" metric group,
 * and only EJBRecord qualifies. Each measure is built from the record's class name, method name
 * without arguments, the value of getArguments_2 and the readable type name.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.EjbMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

public class EJBAnalyzerMeasureBridge extends DefaultAnalyzerMeasureBridge<MeasureConfig> {

	@Override
	public boolean canAnalyze(Record rawRecord) {
		return rawRecord instanceof EJBRecord;
	}

	@Override
	public String getMetricGroupName() {
		return "Components";
	}
	
	@Override
	protected Measure<MeasureConfig> instantiateMeasure(MetricReferenceInterface metaInfo, Record rawRecord) {
		// Safe cast only because canAnalyze admits nothing but EJBRecord.
		EJBRecord record = (EJBRecord)rawRecord;
		
		return new EjbMeasure(metaInfo, record.getClassName(), record.getMethodNameWithoutArguments(), 
				record.getArguments_2(), record.getTypeName());
	}

}
