/*
 * Turns JNDI lookup nodes of an execution path into measurements tied to the lookup name.
 * getAnalyzerInfo takes a snapshot of each node's lookup name, total time and CPU time.
 * initQueryMeasure and umiMatch receive that snapshot as their info argument and cast it back.
 * initQueryMeasure sets the lookup name on the query measure. umiMatch adds the snapshot's values
 * to each matched identifier. getDefaultMeasuresForNodeInfo pairs every metric of the group with
 * the node's lookup name.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.JndiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JndiNamingAnalyzer extends RecursionAwareAnalyzer<JndiMeasure> {
	
	public JndiNamingAnalyzer(CallStackContext callStackContext) {
		super(callStackContext, "Naming Services", new JndiMeasure(), JNDINodeAttachment.TYPE, false);
	}

	private static class JndiLookupInfo {
		public final String lookupName;
		public final double totalTime;
		public final double totalCpuTime;
		
		public JndiLookupInfo(ProcessibleExecPathNode node) {
			// The node must carry a JNDI attachment, because its lookup name is read on the next
			// line without a null check.
			JNDINodeAttachment na = node.getFirstNodeAttachment(JNDINodeAttachment.TYPE);
			lookupName = na.getLookupName();
			totalTime = node.getTotalTime();
			totalCpuTime = node.getTotalCPUTime();
		}
	}
	@Override
	protected Object getAnalyzerInfo(ProcessibleExecPathNode pen) {
		return new JndiLookupInfo(pen);
	}
	
	@Override
	protected void initQueryMeasure(Object info) {
		JndiLookupInfo lookupInfo = (JndiLookupInfo)info;
		queryMeasure.setLookupName(lookupInfo.lookupName);
	}

	@Override
	protected void umiMatch(UniqueMeasureIdentifierInterface umi, Object info, ProcessibleExecPathNode node) {
		JndiLookupInfo lookupInfo = (JndiLookupInfo)info;
		
		// if we got the totalTime
		if (lookupInfo.totalTime >= 0) {
			// A negative total time suppresses both Time and CPU Time, so CPU time is recorded
			// only when total time is known. Count is still added; for example, totalTime -1
			// records only Count = 1.0.
			if ("Time".equals(umi.getMeasureReference().getMetricKeyId()))
				addPathMeasurement(umi, lookupInfo.totalTime);
			else if ("CPU Time".equals(umi.getMeasureReference().getMetricKeyId()))
				addPathMeasurement(umi, lookupInfo.totalCpuTime);
		} 
		if ("Count"
				.equals(umi.getMeasureReference().getMetricKeyId())) {
			addPathMeasurement(umi, 1.0d);
		}
	}

	@Override
	public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(
			NodeInfoInterface nii, boolean checkAnalyzable) {
		
		// Returns null, not an empty list, for nodes that cannot be analyzed.
		if (checkAnalyzable && !canAnalyzeNodeInfo(nii)) {
			return null;
		}
		
		// When checkAnalyzable is false, callers must pass a node with a JNDI attachment, since
		// its lookup name is read without a check.
		JNDINodeAttachment nodeAttachJndi = nii.getFirstNodeAttachment(JNDINodeAttachment.TYPE);
		
		List<MeasureReferenceInterface<?>> result = new ArrayList<MeasureReferenceInterface<?>>(0);

		// Builds one reference per metric in the group, so an empty group yields an empty list.
		for (final MetricReferenceInterface metricReference : metricGroupReference.values()) {				
			MeasureReference<JndiMeasure> measure = new MeasureReference<JndiMeasure>(new JndiMeasure(metricReference, nodeAttachJndi.getLookupName()));
			result.add(measure);
		}				
		
		return result;
	}
}
