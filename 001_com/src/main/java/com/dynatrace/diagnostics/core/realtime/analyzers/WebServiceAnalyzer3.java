/*
 * Turns web service call nodes of an execution path into measurements. For each node,
 * getAnalyzerInfo captures endpoint, operation, total time and request/response byte sizes in a
 * WebServiceCallInfo, and initQueryMeasure copies endpoint and operation onto the query measure.
 * umiMatch then records one value for each matching measure, chosen by its metric key: total time,
 * a count of 1, bytes sent or bytes received. Measures set to first occurrence are recorded at
 * most once per path; seenMeasures tracks them and analyzeExecPathStart empties it for each new
 * path.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.WebServiceMeasure;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class WebServiceAnalyzer3 extends RecursionAwareAnalyzer<WebServiceMeasure>
{
	// A set of measure identifiers that have been seen in the current path. Only used for "first occurrence" measures.
	private final Set<UniqueMeasureIdentifierInterface> seenMeasures = ReHashableFactory.createReHashSet(null);

	public WebServiceAnalyzer3(final CallStackContext ctx)
	{
		super(ctx, "Web Services", new WebServiceMeasure(), WebserviceCallNodeAttachment.TYPE, true);
	}

	@Override
	protected Object getAnalyzerInfo(ProcessibleExecPathNode node)
	{
		return new WebServiceCallInfo(node);
	}

	/**
	 *
	 * Class stores information of the current web service call<br>
	 *
	 */
	private static class WebServiceCallInfo
	{
		public String endpoint;//=service URL
		public String operationName;
		public final double totalTime;
		public final int bytesRequest;
		public final int bytesResponse;

		public WebServiceCallInfo(ProcessibleExecPathNode info)
		{
			// The fields are read from this attachment without a null check, so the node is
			// expected to carry a web service attachment.
			WebserviceCallNodeAttachment attachment = (WebserviceCallNodeAttachment)info.getFirstNodeAttachment(WebserviceCallNodeAttachment.TYPE);
			endpoint = attachment.getEndpoint();
			operationName = attachment.getOperationName();
			totalTime = info.getTotalTime();
			bytesResponse = attachment.getBytesResponse();
			bytesRequest = attachment.getBytesRequest();
			// Empty names fall back to the method metadata, so an endpoint of "" becomes the
			// method's class name and an operation of "" becomes the method name; null values are
			// left as null.
			if (info.getMetaMethod() != null) {
				if ((endpoint != null) && (endpoint.equals(""))) {
					endpoint = info.getMetaMethod().getClassName();
				}
				if ((operationName != null) && (operationName.equals(""))) {
					operationName = info.getMetaMethod().getName();
				}
			}
		}
	}

	@Override
	protected void initQueryMeasure(Object nodeInfo)
	{
		WebServiceCallInfo info = (WebServiceCallInfo)nodeInfo;
		queryMeasure.setEndPoint(info.endpoint);
		queryMeasure.setOperationName(info.operationName);
	}

	@Override
	protected void umiMatch(UniqueMeasureIdentifierInterface umi, Object nodeInfo, ProcessibleExecPathNode node)
	{
		final WebServiceMeasure m = (WebServiceMeasure)umi.getMeasureReference().getMeasure();
		if (m == null)
			return;

		// A first-occurrence measure that was recorded earlier in this path returns here, before
		// any metric is examined.
		final boolean isFirstOccurrenceMeasure = m.getUsedMethod() == Measure.UsedMethod.firstOccurrence;
		if (isFirstOccurrenceMeasure) {
			if (seenMeasures.contains(umi)) {
				return;
			}
		}

		// While the lookup cache is enabled, addNodeMeasurements handles the node and always skips
		// the subtree; the recursion-detection branch below runs only when that cache is disabled.
		if (!isAnalyzerMeasureLookupCacheDisabled()) {
			addNodeMeasurements(umi, nodeInfo, node, isFirstOccurrenceMeasure);
			return;
		}

		final boolean isSkipped = isSkipped(umi);

		// Computed once and reused by every metric branch to decide whether later nested nodes for
		// this measure are skipped.
		final boolean contributesToRecursionDetection = contributeToRecursionDetection(node);

		final WebServiceCallInfo callInfo = (WebServiceCallInfo)nodeInfo;
		// This branch has no return, but the later branches test other metric keys, so a Time
		// measure records only the total time, and only when that time is not negative.
		if ((callInfo.totalTime >= 0) && ("Time".equals(umi.getMeasureReference().getMetricKeyId()))) {
			if (!isSkipped) {
				if (contributesToRecursionDetection) {
					skipEntireSubtree(umi);
				}
				addMeasurement3(umi, callInfo.totalTime, isFirstOccurrenceMeasure);
			}
		}

		// Count adds 1.0 per call node, so the path total is the number of calls that were not
		// skipped.
		if ("Count".equals(umi.getMeasureReference().getMetricKeyId())) {
			if (!isSkipped) {
				if (contributesToRecursionDetection) {
					skipEntireSubtree(umi);
				}
				addMeasurement3(umi, 1.0, isFirstOccurrenceMeasure);
			}
			return;
		}

		// Negative byte sizes are never recorded; the same rule applies to bytes received below.
		if ((callInfo.bytesRequest >= 0) && ("Bytes Sent".equals(umi.getMeasureReference().getMetricKeyId()))) {
			if (!isSkipped) {
				if (contributesToRecursionDetection) {
					skipEntireSubtree(umi);
				}
				addMeasurement3(umi, callInfo.bytesRequest, isFirstOccurrenceMeasure);
			}
			return;
		}

		if ((callInfo.bytesResponse >= 0) && ("Bytes Received".equals(umi.getMeasureReference().getMetricKeyId()))) {
			if (!isSkipped) {
				if (contributesToRecursionDetection) {
					skipEntireSubtree(umi);
				}
				addMeasurement3(umi, callInfo.bytesResponse, isFirstOccurrenceMeasure);
			}

			return;
		}

		return;
	}

	/**
	 * Uses the same dispatch by metric key as umiMatch but calls skipEntireSubtree without asking
	 * recursion detection, and checks isSkipped again in each branch.
	 */
	private void addNodeMeasurements(UniqueMeasureIdentifierInterface umi, Object nodeInfo, ProcessibleExecPathNode node, boolean isFirstOccurrenceMeasure)
	{
		final WebServiceCallInfo callInfo = (WebServiceCallInfo)nodeInfo;
		if ((callInfo.totalTime >= 0) && ("Time".equals(umi.getMeasureReference().getMetricKeyId()))) {
			if (!isSkipped(umi)) {
				skipEntireSubtree(umi);
				addMeasurement3(umi, callInfo.totalTime, isFirstOccurrenceMeasure);
			}
		}

		if ("Count".equals(umi.getMeasureReference().getMetricKeyId())) {
			if (!isSkipped(umi)) {
				skipEntireSubtree(umi);
				addMeasurement3(umi, 1.0, isFirstOccurrenceMeasure);
			}
			return;
		}

		if ((callInfo.bytesRequest >= 0) && ("Bytes Sent".equals(umi.getMeasureReference().getMetricKeyId()))) {
			if (!isSkipped(umi)) {
				skipEntireSubtree(umi);
				addMeasurement3(umi, callInfo.bytesRequest, isFirstOccurrenceMeasure);
			}
			return;
		}

		if ((callInfo.bytesResponse >= 0) && ("Bytes Received".equals(umi.getMeasureReference().getMetricKeyId()))) {
			if (!isSkipped(umi)) {
				skipEntireSubtree(umi);
				addMeasurement3(umi, callInfo.bytesResponse, isFirstOccurrenceMeasure);
			}

			return;
		}
	}

	/**
	 * Records the value on the path, then marks first-occurrence measures as seen so that later
	 * nodes return early at the check in umiMatch.
	 */
	private void addMeasurement3(UniqueMeasureIdentifierInterface umi, double measurement, boolean isFirstOccurrenceMeasure)
	{
		addPathMeasurement(umi, measurement);
		if (isFirstOccurrenceMeasure) {
			seenMeasures.add(umi);
		}
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface nodeInfo, boolean onlySupported)
	{
		// Returns null rather than an empty list for an unsupported node when only supported
		// measures are requested; a node with no attachment gets an empty list.
		if (onlySupported && (!canAnalyzeNodeInfo(nodeInfo))) {
			return null;
		}

		WebserviceCallNodeAttachment attached = nodeInfo.getNodeAttachmentByClass(WebserviceCallNodeAttachment.class);
		Collection<MeasureReferenceInterface<?>> ret = new ArrayList<MeasureReferenceInterface<?>>(0);
		if (attached == null) {
			return ret;
		}
		// generate a measure for every metric of the group
		for (MetricReferenceInterface metric : metricGroupReference.values()) {
			ret.add(new MeasureReference<WebServiceMeasure>(new WebServiceMeasure(metric, attached.getEndpoint(), attached.getOperationName())));
		}

		return ret;
	}

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath purePath)
	{
		boolean result = super.analyzeExecPathStart(purePath);
		// Cleared after the base class has started the path, so first-occurrence tracking never
		// carries over from the previous path.
		seenMeasures.clear();
		return result;
	}
}
