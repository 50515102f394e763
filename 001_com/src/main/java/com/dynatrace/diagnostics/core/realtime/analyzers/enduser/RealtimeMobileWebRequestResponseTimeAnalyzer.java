/*
 * Records response times of native mobile web request events as path measurements. getAnalyzerInfo
 * reads the name, response code and mobile event type from a node's end-user action attachment.
 * initQueryMeasure copies the name and code into the inherited query measure's matchers. umiMatch
 * adds the node's cached execution time, but only for measures keyed "Web Request Response Time"
 * on webRequest events. getDefaultMeasuresForNodeInfo builds exact-match measures from a node's
 * URL without query and its response code.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.analyzers.RecursionAwareAnalyzer;
import com.dynatrace.diagnostics.core.realtime.analyzers.CallStackContext;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MobileWebRequestResponseTimeMeasure;
import com.dynatrace.diagnostics.sdk.string.StringMatch;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class RealtimeMobileWebRequestResponseTimeAnalyzer extends RecursionAwareAnalyzer<MobileWebRequestResponseTimeMeasure>
{
	/**
	 * Immutable holder for the attachment values that initQueryMeasure and umiMatch read back from
	 * the untyped analyzer info object; the response code is kept as text because the matchers
	 * take string patterns.
	 */
	private static class MobileWebRequestInfo
	{
		private final String name;
		private final String responseCode;
		private final EuActionNodeAttachment.MobileEventType eventType;

		public MobileWebRequestInfo(final String name, final String responseCode, final EuActionNodeAttachment.MobileEventType eventType)
		{
			this.name = name;
			this.responseCode = responseCode;
			this.eventType = eventType;
		}
	}
	
	
	/**
	 * @param callStackContext
	 */
	public RealtimeMobileWebRequestResponseTimeAnalyzer(CallStackContext callStackContext)
	{
		super(callStackContext, "Mobile Web Request Response", new MobileWebRequestResponseTimeMeasure(), EuActionNodeAttachment.TYPE, false);
	}

	@Override
	protected Object getAnalyzerInfo(ProcessibleExecPathNode node)
	{
		EuActionNodeAttachment euActionNodeAttachment = node.getFirstNodeAttachment(EuActionNodeAttachment.TYPE);
		// Only native mobile actions produce an info object; for any other action the inherited
		// SKIP marker is returned instead.
		if (euActionNodeAttachment.isMobileNative())
		{
			// The response code is stored as its String.valueOf text, so a code of 404 becomes
			// "404", the same form used as a pattern in getDefaultMeasuresForNodeInfo.
			return new MobileWebRequestInfo(euActionNodeAttachment.getName(),
					String.valueOf(euActionNodeAttachment.getResponseCode()), 
					euActionNodeAttachment.getMobileEventType());
		}
		return SKIP;
	}

	@Override
	protected void initQueryMeasure(Object analyzerInfo)
	{
		MobileWebRequestInfo tempMwrri = (MobileWebRequestInfo) analyzerInfo;
		// Delegates to the static overload so the same matcher setup can be applied to any
		// measure, not only the inherited queryMeasure.
		initQueryMeasure(queryMeasure, tempMwrri.name, tempMwrri.responseCode);
	}

	/**
	 * @param measure
	 * @param name
	 * @param responseCode 
	 */
	public static void initQueryMeasure(MobileWebRequestResponseTimeMeasure measure, final String name, final String responseCode)
	{
		// Only the patterns are set here and each matcher keeps its current match mode, unlike
		// getDefaultMeasuresForNodeInfo, which also forces StringMatch.equals.
		measure.getUriMatcher().setPattern(name);
		measure.getResponseCodeMatcher().setPattern(responseCode);
	}

	@Override
	protected void umiMatch(UniqueMeasureIdentifierInterface umi, Object analyzerInfo, ProcessibleExecPathNode node)
	{
		MobileWebRequestInfo tempMwrri = (MobileWebRequestInfo) analyzerInfo;

		String keyId = umi.getMeasureReference().getMetricKeyId();
		
		// Measures with any other metric key receive no measurement from this analyzer.
		if ("Web Request Response Time".equals(keyId))
		{
			// Other mobile event types return without a measurement, even for this key.
			if (tempMwrri.eventType == EuActionNodeAttachment.MobileEventType.webRequest)
			{
				double cachedExeTime;
				// A negative cached execution time is treated as unavailable and skipped; zero and
				// positive values, such as 120.5, are added unchanged.
				if ((cachedExeTime = node.getCachedExeTime()) >= 0)
					addPathMeasurement(umi, cachedExeTime);
			}
			return;
		}
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nii, boolean withPreCheck)
	{
		// With the pre-check, a node the analyzer cannot handle yields null, which differs from
		// the empty list returned below for a non-native node.
		if (withPreCheck && !canAnalyzeNodeInfo(nii))
			return null;

		EuActionNodeAttachment euActionNodeAttachment = nii.getNodeAttachmentByClass(EuActionNodeAttachment.class);

		if (euActionNodeAttachment == null || !euActionNodeAttachment.isMobileNative()) 
			return Collections.emptyList();

		// The list stays empty when the attachment is not a web request or when no metric
		// reference carries the expected key.
		ArrayList<MeasureReferenceInterface<?>> measureList = new ArrayList<MeasureReferenceInterface<?>>(0);

		
		for (MetricReferenceInterface metricRef : metricGroupReference.values())
		{
			boolean match = false;
			// Only the "Web Request Response Time" metric is offered, and only for web request
			// attachments; each matching metric reference gets its own measure.
			if (euActionNodeAttachment.isMobileWebrequest()
					&& "Web Request Response Time".equals(metricRef.getKeyId()))
				match = true;
			if (match)
			{
				MobileWebRequestResponseTimeMeasure rm = new MobileWebRequestResponseTimeMeasure(metricRef);
				// The URL is taken without its query part and matched exactly, so requests that
				// differ only in query parameters share one measure.
				rm.getUriMatcher().setPattern(euActionNodeAttachment.getUrlWithoutQuery(false));
				rm.getUriMatcher().setMatch(StringMatch.equals);
				rm.getResponseCodeMatcher().setPattern(String.valueOf(euActionNodeAttachment.getResponseCode()));
				rm.getResponseCodeMatcher().setMatch(StringMatch.equals);
				measureList.add(new MeasureReference(rm));
			}
		}

		return measureList;
	}
}
