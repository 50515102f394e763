/*
 * Decides which analyzer records receive method measures under the "Methods" group and builds
 * them. canAnalyze accepts EJB, remoting and method call records, except method calls with tech
 * type -128 whose most significant API is "PHP Execution". instantiateMeasure turns any
 * AbstractRecord into a MethodMeasure from its class, method name and arguments. For method call
 * records with a meta method, it takes the tech type and source file from that method instead.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.ArrayList;

public class MethodCallAnalyzerMeasureBridge extends DefaultAnalyzerMeasureBridge<MeasureConfig> {

	@Override
	public boolean canAnalyze(Record record) {
		if (record instanceof EJBRecord) {
			return true;
		}
		if (record instanceof MethodCallRecord) {
			// ignore php execution as mostSignificantApi
			if ((record.getTechType() == -128) && ((MethodCallRecord)record).getMostSignificantApi().equals("PHP Execution")) {
				return false;
			}
			return true;
		}
		if (record instanceof RemotingRecord) {
			return true;
		}
		return false;
	}

	@Override
	public String getMetricGroupName() {
		return "Methods"; //$NON-NLS-1$
	}

	@Override
	protected Measure<MeasureConfig> instantiateMeasure(MetricReferenceInterface mri, Record record) {
		if (record instanceof AbstractRecord) {
			AbstractRecord methodRecord = (AbstractRecord)record;
			String[] args = methodRecord.getArguments_2();
			ArrayList<String> arguments;
			// Null arguments become an empty list, so MethodMeasure.create always gets a non-null
			// list.
			if (args != null) {
				arguments = new ArrayList<String>(args.length);
				for (int i = 0; i < args.length; i++) {
					arguments.add(args[i]);
				}
			} else {
				arguments = new ArrayList<String>(0);
			}
			String className = methodRecord.getClassName();
			String methodName = methodRecord.getMethodNameWithoutArguments();
			byte agentTechType = record.getTechType();
			// Remains "" unless the record is a MethodCallRecord with a meta method.
			String sourceFileName = "";
			if (record instanceof MethodCallRecord) {
				MethodCallRecord methodCallRecord = (MethodCallRecord) record;
				MetaMethod metaMethod = methodCallRecord.getMetaMethod();
				if(metaMethod != null) {
					// The meta method's type replaces the record's own tech type.
					agentTechType = metaMethod.getType();
					sourceFileName = methodCallRecord.getSourceFileName();
				}
			}
			return MethodMeasure.create(agentTechType, mri, className, methodName, sourceFileName, arguments);
		} else {
			// Records that are not AbstractRecord get no measure.
			return null;
		}
	}
}
