/*
 * Turns remoting records into method measures under the "Remoting" metric group. Only records that
 * are remoting records are accepted, and each becomes a measure on its class name, method name
 * without arguments and argument list.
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

/**
 * Bridges between the {@link RemotingRecord} and {@link Measure}
 */
public class RemotingAnalyzerMeasureBridge extends DefaultAnalyzerMeasureBridge<MeasureConfig> {

	/** {@inheritDoc} */
	@Override
	public String getMetricGroupName() {
		return "Remoting";
	}

	/** {@inheritDoc} */
	@Override
	public boolean canAnalyze(final Record record) {
		return record instanceof RemotingRecord;
	}

	@Override
	protected Measure<MeasureConfig> instantiateMeasure(final MetricReferenceInterface mri, final Record record) {
		// The cast relies on canAnalyze having accepted only remoting records.
		RemotingRecord remotingRecord = (RemotingRecord) record;
		
		//get the arguments
		String[] arguments = remotingRecord.getArguments_2();
		// Stays an empty list when the record has no arguments, so the measure never gets null.
		List<String> argumentList = new ArrayList<String>();
		
		//check if we actually have values
		if(arguments != null) {
			// Arrays.asList gives a fixed-size list backed by the argument array.
			argumentList = Arrays.asList(arguments);
		}
		
		return new MethodMeasure(mri, remotingRecord.getClassName(), remotingRecord.getMethodNameWithoutArguments(), argumentList);
	}
}
