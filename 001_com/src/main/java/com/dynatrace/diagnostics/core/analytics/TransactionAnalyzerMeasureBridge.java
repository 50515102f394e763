/*
 * A measure bridge for the transaction analyzer. It names its metric group, accepts five kinds of
 * record, and builds a realtime Measure for a metric reference from a record. The measure type is
 * chosen by the metric's measure class and filled from the matching record's fields, and any
 * mismatch between class and record type gives null.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.core.realtime.measures.JmsMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebServiceMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.WebrequestMeasure;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge;
import com.dynatrace.diagnostics.types.purepath.MetricInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The measurebridge for the transactionanalyzer
 * @see DefaultAnalyzerMeasureBridge
 */
public class TransactionAnalyzerMeasureBridge extends DefaultAnalyzerMeasureBridge
{
	/**
	 * @see com.dynatrace.diagnostics.server.shared.sdk.analytics.DefaultAnalyzerMeasureBridge#getMetricGroupName()
	 */
	@Override
	public String getMetricGroupName() {
		return "Business Transaction Evaluation/Filter/Grouping Values";
	}
	
	@Override
	public boolean canAnalyze(final Record rec)
	{
		// Only transaction, method call, web request, JMS message type and web service records are
		// accepted. Every other record type gives false.
		if(rec instanceof TransactionRecord)
			return true;
		if (rec instanceof MethodCallRecord) return true;
		if (rec instanceof WebrequestRecord) return true;
		if (rec instanceof JMSMessageTypeRecord) return true;		
		if (rec instanceof WebServiceRecord) return true;
		return false;
	}
	
	@Override
	protected Measure<?> instantiateMeasure(final MetricReferenceInterface mri, final Record rec) {
		// A missing metric reference, or one without read-only data, gives no measure.
		if (mri==null) return null;
		MetricInterface mi = mri.getDataObjectReadOnly();
		if (mi==null) return null;
		
		if (mi.getMeasureClass() == MethodMeasure.class) {
			// Any AbstractRecord qualifies here. Null arguments become an empty list.
			if (rec instanceof AbstractRecord) {
				AbstractRecord methodRecord = (AbstractRecord)rec;
				String[] arguments = methodRecord.getArguments_2();
				List<String> mArgs = new ArrayList<String>();
				if (arguments!=null) {
					// Arrays.asList returns a fixed-size list backed by the record's array.
					mArgs = Arrays.asList(arguments);
				}
				
				byte techType = methodRecord.getTechType();
				String sourceFileName = "";
				// Tech type and source file name come from the MetaMethod when a method call
				// record has one. Otherwise the record's tech type and an empty source file name
				// are used.
				if (rec instanceof MethodCallRecord) {
					MetaMethod m = ((MethodCallRecord)rec).getMetaMethod();
					if (m!=null) {
						techType = m.getType();						
						sourceFileName = m.getSourceFileName();
					}
				}
				
				return MethodMeasure.create(techType,
						mri,
						methodRecord.getClassName(),
						methodRecord.getMethodNameWithoutArguments(),						
						sourceFileName, 
						mArgs 
				);
			}
		} else if (mi.getMeasureClass() == WebrequestMeasure.class) {
			if (rec instanceof WebrequestRecord) {
				WebrequestRecord wr = (WebrequestRecord) rec;				
				// The "URI Pattern Value" key gets a measure built from the reference alone. Every
				// other web request key also carries the record's URI and query string.
				if ("URI Pattern Value".equals(mri.getKeyId())){
					return new WebrequestMeasure(mri);
				}				
				return new WebrequestMeasure(mri, wr.getUri(), wr.getQueryString(), null, null);
			}
		} else if (mi.getMeasureClass() == WebServiceMeasure.class) {
			if (rec instanceof WebServiceRecord) {
				WebServiceRecord wr = (WebServiceRecord) rec;
				return new WebServiceMeasure(mri, wr.getEndpoint(), wr.getOperationName());
			}
		} else if(mi.getMeasureClass() == JmsMeasure.class) {
			if (rec instanceof JMSMessageTypeRecord) {
				final JMSMessageTypeRecord jr = (JMSMessageTypeRecord) rec;
				return new JmsMeasure(mri, jr.getDestinationName());
			}
		}
		
		
		// Reached when the measure class is none of the four, or when the record type does not
		// match that class.
		return null;
	}
}
