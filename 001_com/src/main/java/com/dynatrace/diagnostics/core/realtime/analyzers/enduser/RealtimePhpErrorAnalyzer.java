/*
 * Counts PHP errors and marks error-detection state on nodes that have an exception attachment and
 * "PHP Exception" as their most significant API. getAnalyzerInfo gathers five patterns into a
 * PhpErrorInfo: the message, the exception class, the throwing class and method taken from the
 * stack trace, and the PHP error type name. initQueryMeasure copies these into the inherited query
 * measure's matchers. umiMatch adds one to measures keyed "Php Error Count" and, for every matched
 * measure, sets error state on the node and on the call stack captured in the constructor.
 * getDefaultMeasuresForNodeInfo builds one measure per metric reference with the same five
 * patterns.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.analytics.errordetection.ErrorDetectionDetailsPhpErrorRecord;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionUtils;
import com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAbstractAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.RecursionAwareAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.ExecPathStack;
import com.dynatrace.diagnostics.core.realtime.analyzers.CallStackContext;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.PhpErrorMeasure;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;

import java.util.ArrayList;
import java.util.Collection;

public class RealtimePhpErrorAnalyzer extends RecursionAwareAnalyzer<PhpErrorMeasure>
{

	/**
	 * Call stack taken from the context at construction; umiMatch passes it on so the deep
	 * error-detection state can be set along the current stack.
	 */
	private final ExecPathStack<ProcessibleExecPathNode, ProcessibleExecPath> callStackNavigator;
	
	public RealtimePhpErrorAnalyzer(CallStackContext callStackContext)
	{
		super(callStackContext, "PHP Errors", new PhpErrorMeasure(), ExceptionNodeAttachment.TYPE, true);
		this.callStackNavigator = callStackContext.getCallStack();
	}
	
	/**
	 * Mutable holder for the five patterns; each field starts as an empty string and is
	 * overwritten in getAnalyzerInfo.
	 */
	private static class PhpErrorInfo
	{
		private String message = "";
		private String exceptionClass = "";
		private String throwingClass = "";
		private String throwingMethod = "";
		private String errorType = "";
	}

	@Override
	protected Object getAnalyzerInfo(ProcessibleExecPathNode pepn)
	{
		// Stays SKIP unless the node has an exception attachment and passes the PHP API check.
		Object anayserInfo = SKIP;
		
		ExceptionNodeAttachment exceptionNodeAttachment = (ExceptionNodeAttachment) pepn.getFirstNodeAttachment(ExceptionNodeAttachment.TYPE);
		if (exceptionNodeAttachment != null
				&& "PHP Exception".equals(pepn.getMostSignificantApi()))
		{
			PhpErrorInfo phpErrorInfo = new PhpErrorInfo();
			anayserInfo = phpErrorInfo;
			
			phpErrorInfo.message = exceptionNodeAttachment.getMessage();
			phpErrorInfo.exceptionClass = exceptionNodeAttachment.getThrowableClass();
			// The throwing class and the throwing method are both derived from the same stack
			// trace of the attachment.
			phpErrorInfo.throwingClass = ExceptionUtils.getThrowingClass(exceptionNodeAttachment.getStackTrace());
			phpErrorInfo.throwingMethod = ExceptionUtils.getThrowingMethod(exceptionNodeAttachment.getStackTrace());
			// The numeric PHP error type is turned into its string name so it can serve as a text
			// pattern for the error type matcher.
			phpErrorInfo.errorType = ErrorDetectionDetailsPhpErrorRecord.PhpErrorType
								.getByNumber(exceptionNodeAttachment.getPhpErrorType())
									.getStrValue();
		}
		return anayserInfo;
	}
	
	
	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nii)
	{
		// Rejects nodes without an exception attachment before the inherited checks run; the PHP
		// API check is made in getAnalyzerInfo and getDefaultMeasuresForNodeInfo, not here.
		if ((ExceptionNodeAttachment) 
				nii.getFirstNodeAttachment(ExceptionNodeAttachment.TYPE) == null)
			return false;
		return super.canAnalyzeNodeInfo(nii);
	}
	
	@Override
	protected void initQueryMeasure(Object analyserInfo)
	{
		PhpErrorInfo phpErrorInfo = (PhpErrorInfo)analyserInfo;
		
		queryMeasure.getErrorMessageMatcher().setPattern(phpErrorInfo.message);
		queryMeasure.getExceptionClassMatcher().setPattern(phpErrorInfo.exceptionClass);
		queryMeasure.getThrowingClassMatcher().setPattern(phpErrorInfo.throwingClass);
		queryMeasure.getThrowingMethodMatcher().setPattern(phpErrorInfo.throwingMethod);
		queryMeasure.getErrorTypeMatcher().setPattern(phpErrorInfo.errorType);
	}

	@Override
	protected void umiMatch(UniqueMeasureIdentifierInterface umi, Object analyzerInfo, ProcessibleExecPathNode node)
	{
		// Only the count metric receives a value, always 1 per matched node, so three matching
		// error nodes add three measurements of 1.
		if ("Php Error Count".equals(umi.getMeasureReference().getMetricKeyId()))
			addPathMeasurement(umi, 1d);

		// Error state is set for every matched measure, whatever its metric key.
		RealtimeAbstractAnalyzer.setErrorDetectionStateOnNode(umi, node);
		RealtimeAbstractAnalyzer.setErrorDetectionDeepStateOnCallStack(umi, callStackNavigator);
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nii, boolean withPreCheck)
	{
		// With the pre-check, a node that fails canAnalyzeNodeInfo yields null.
		if (withPreCheck && ! canAnalyzeNodeInfo(nii))
			return null;
		
		ArrayList<MeasureReferenceInterface<?>> measureList;
		
		ExceptionNodeAttachment exceptionNodeAttachment = nii.getNodeAttachmentByClass(ExceptionNodeAttachment.class);
		if (exceptionNodeAttachment != null
				&& "PHP Exception".equals(nii.getMostSignificantApi()))
		{
			measureList = new ArrayList<MeasureReferenceInterface<?>>(0);
			
			// No metric key filter is applied here: every metric reference in the group gets a
			// measure with identical patterns.
			for (MetricReferenceInterface metricRef : metricGroupReference.values())
			{
				PhpErrorMeasure measure = new PhpErrorMeasure(metricRef);
				measure.getErrorMessageMatcher().setPattern(exceptionNodeAttachment.getMessage());
				measure.getExceptionClassMatcher().setPattern(exceptionNodeAttachment.getThrowableClass());
				measure.getThrowingClassMatcher().setPattern(ExceptionUtils.getThrowingClass(exceptionNodeAttachment.getStackTrace()));
				measure.getThrowingMethodMatcher().setPattern(ExceptionUtils.getThrowingMethod(exceptionNodeAttachment.getStackTrace()));
				measure.getErrorTypeMatcher().setPattern(ErrorDetectionDetailsPhpErrorRecord.PhpErrorType
						.getByNumber(exceptionNodeAttachment.getPhpErrorType())
							.getStrValue());

				measureList.add(new MeasureReference(measure));
			}
		}
		else
		{
			// Nodes that are not PHP exceptions also yield null here, not an empty list.
			measureList = null;
		}
		return measureList;
	}

}
