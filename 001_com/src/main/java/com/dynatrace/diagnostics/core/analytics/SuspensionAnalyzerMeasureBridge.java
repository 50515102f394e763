/*
 * Turns suspension records into method measures in the "Methods" group: canAnalyze accepts only
 * SuspensionRecord instances, and instantiateMeasure builds a MethodMeasure from the record's
 * class name, its method name without arguments and its argument list.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuspensionAnalyzerMeasureBridge extends DefaultAnalyzerMeasureBridge<MeasureConfig> {

	@Override
	public boolean canAnalyze(Record record) {
		return (record instanceof SuspensionRecord);
	}

	@Override
	public String getMetricGroupName() {
		return "Methods";
	}

	@Override
	protected Measure<MeasureConfig> instantiateMeasure(MetricReferenceInterface mri, Record genericRecord) {
		// The cast assumes a record that canAnalyze accepted; any other record type throws
		// ClassCastException here.
		SuspensionRecord record = (SuspensionRecord) genericRecord;
		String[] args = record.getArguments_2();
		
		List<String> arguments;
		// A null argument array becomes an empty list, so MethodMeasure gets a list in every case.
		if (args != null) {
			arguments = Arrays.asList(args);
		} else {
			arguments = new ArrayList<String>(0);
		}
		
		return new MethodMeasure(
			mri,
			record.getClassName(),
			record.getMethodNameWithoutArguments(),
			arguments
		);
	}

	
}
