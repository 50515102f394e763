/*
 * Counts exceptions found on execution path nodes. analyzeExecPathNode takes only
 * exception-flagged nodes that pass canAnalyzeNode and fills the shared query objects with the
 * node's agent, host, throwable class and agent group. It then collects matching measure
 * identifiers through findUmis and adds 1 to each one whose metric key is "Count". Along the way,
 * findUmis may subscribe a per-agent dynamic copy of a configured measure. The subscribe and
 * unsubscribe overrides pass only exact ExceptionMeasure instances on to the base class.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.ExceptionNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.measures.ExceptionMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RealtimeExceptionAnalyzer extends RealtimeAbstractAnalyzer {

	/**
	 * Scratch query objects reused on every lookup; findUmis overwrites agent, host, throwable
	 * class and source group first, so they hold only the current node's values.
	 */
	private ExceptionMeasure						queryMeasure			= new ExceptionMeasure();
	private MeasureReference<MeasureConfig> 	queryMeasureReference 	= new MeasureReference<MeasureConfig>(queryMeasure);
	/**
	 * Key object for asking the measure center whether a dynamic copy exists; findUmis rewrites
	 * its key fields for each configured candidate.
	 */
	private UniqueMeasureIdentifier 			queryUmi = null;
	private MetricGroupReference				metricGroupReference = null;

	public RealtimeExceptionAnalyzer(Aggregator timeSeriesCenter,
			SystemIdAware systemIdProvider, MetricGroupReference metricGroup, MeasureCenterInterface measureCenter) {
		super(timeSeriesCenter, systemIdProvider, "Exceptions", measureCenter);
		this.metricGroupReference = metricGroup;
		this.queryUmi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), queryMeasureReference);
	}

	@Override
	public void analyzeExecPathStart(RootExecPath execPath) {}

	@Override
	public void analyzeExecPathEnd() {}

	@Override
	public void analyzeExecPathNode(ExecPathNode execPathNode, boolean isExceptionViolated, boolean isLoggerViolated) {
		// Nodes not flagged as exception violations return before any lookup or measurement.
		if (!isExceptionViolated)
			return;

		if (!canAnalyzeNode(execPathNode))
			return;

		AgentRecord agentRecord = execPathNode.getExecPath().getTagAgent();
		String agentName = agentRecord.getName();
		String hostName = agentRecord.getHostName();
		// Agents without a group fall back to ALL_AGENT_GROUPS, so the source-group match always
		// has a group to compare.
		AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agentRecord.getAgentGroup() != null)
			sourceGroupId = agentRecord.getAgentGroup();
		// canAnalyzeNode has already required this attachment and the tag agent, so neither is
		// null here.
		ExceptionNodeAttachment exceptionNodeAttachment = execPathNode.getFirstNodeAttachmentOfClass(ExceptionNodeAttachment.class);
		String throwableClass = exceptionNodeAttachment.getThrowableClass();
		List<UniqueMeasureIdentifier> umis = findUmis(agentName, hostName, throwableClass, sourceGroupId);
		if (umis.size() == 0)
			return;

		// Each identifier with metric key "Count" gets 1 per node, so a node matched by both a
		// configured measure and its dynamic copy adds 1 to each; other metric keys receive
		// nothing.
		for (UniqueMeasureIdentifier umi : umis) {
			if ("Count".equals(umi.getMeasureReference().getMetricKeyId()))
				addPathMeasurement(umi, 1D);
		}
	}

	@Override
	public MetricGroupReference getSupportedMetrics() {
        return this.metricGroupReference;
	}

	@Override
	public String getAnalyzerId() {
		return analyzerId;
	}

	/**
	 * Returns the identifiers to feed for one node, possibly empty. Candidates from
	 * measureLookUpValues with null parts are skipped, then filtered by source group. Dynamic
	 * candidates need an exact agent/host match. Configured candidates may spawn and subscribe a
	 * dynamic copy, and are kept when their agent/host matches.
	 */
	private List<UniqueMeasureIdentifier> findUmis(String agentName, String hostName, String throwableClass, AgentGroupReference sourceGroupId) {
		List<UniqueMeasureIdentifier> umis = new ArrayList<UniqueMeasureIdentifier>(0);
		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(hostName);
		queryMeasure.setThrowableClass(throwableClass);
		queryMeasure.setFirstSourceGroupId(sourceGroupId);

		List<UniqueMeasureIdentifier> localUmis = measureLookUpValues();
		for (UniqueMeasureIdentifier localUmi : localUmis) {
			if (localUmi == null)
				continue;
			if (localUmi.getMeasureReference() == null)
				continue;
			if (localUmi.getMeasureReference().getMeasure() == null)
				continue;
			MeasureReference<?> exceptionMeasureReference = localUmi.getMeasureReference();
			ExceptionMeasure exceptionMeasure = (ExceptionMeasure) localUmi.getMeasureReference().getMeasure();
			// A candidate whose source group does not match the node's agent group is dropped
			// before any agent/host test.
			if (!exceptionMeasure.matchesSourceGroup(queryMeasure)) {
				continue;
			}

			/* dynamic measures are in place, return them right away */
			if (exceptionMeasureReference.isDynamic()) {
				if (exceptionMeasureReference.matchesAgentHostExact(queryMeasureReference))
					umis.add(localUmi);
				continue;
			}

			// These fields describe the dynamic measure this configured one would produce, so the
			// subscription check below finds an existing copy.
			String keyId = exceptionMeasureReference.getKeyId();
			queryUmi.getMeasureReference().setAgentName(agentName);
			queryUmi.getMeasureReference().setAgentHost(hostName);
			queryUmi.getMeasureReference().setKeyId(keyId);
			queryUmi.getMeasureReference().setParentKeyId(exceptionMeasureReference.getKeyId());
			queryUmi.getMeasureReference().setMetricKeyId(exceptionMeasureReference.getMetricKeyId());
			queryUmi.getMeasureReference().setMetricGroupKeyId(exceptionMeasureReference.getMetricGroupKeyId());
			
			// A copy is made only when the configured measure allows dynamic copies and the
			// measure center returns null for the key. The clone gets runtime id 0, is made
			// non-aggregated and chartable, and is bound to this node's agent, host and group
			// before it is subscribed.
			if (measureCenter.isDynamicMeasureSubscribed(queryUmi) == null && exceptionMeasureReference.isDynamicConfig()) {
				MeasureReference<?> dynamicMeasureReference = exceptionMeasureReference.clone();
				dynamicMeasureReference.setRuntimeId(0);
				dynamicMeasureReference.setKeyId(keyId);
				dynamicMeasureReference.getMeasure().setAggregated(false);
				dynamicMeasureReference.getMeasure().setChartable(true);
				dynamicMeasureReference.setAgentName(agentName);
				dynamicMeasureReference.setAgentHost(hostName);
				dynamicMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);
				UniqueMeasureIdentifier dynamicUmi = subscribeMeasure(dynamicMeasureReference);
				if (dynamicMeasureReference.matchesAgentHost(exceptionMeasureReference)) {
					umis.add(dynamicUmi);
				}
			}
			// The configured measure is counted as well when its agent/host matches, so one node
			// can feed both it and its dynamic copy.
			if (exceptionMeasureReference.matchesAgentHost(queryMeasureReference))
				umis.add(localUmi);
		}
		return umis;
	}

	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {
		// Measures whose class is not exactly ExceptionMeasure, subclasses included, are rejected
		// with a warning and a null identifier.
		Measure<?> measure = (Measure<?>)measureReference.getDataObjectReadOnly();
		if (measure == null)
			return null;
		if (measure.getClass() != ExceptionMeasure.class) {
			localLog.warning("not an exception measure: " + measure);
			return null;
		}
		return super.subscribeMeasure(measureReference);
	}

	@Override
	public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove) {
		Measure<?> measure = (Measure<?>)measureReference.getDataObjectReadOnly();
		if (measure == null)
			return;
		// Non-exception measures are ignored silently here, without the warning that
		// subscribeMeasure logs.
		if (measure.getClass() != ExceptionMeasure.class) {
			return;
		}
		super.unsubscribeMeasure(measureReference, remove);
	}
	
	@Override
	public boolean canAnalyzeNode(ExecPathNode node) {
		// A node qualifies only when it has all three: an exception attachment, a tag agent and a
		// meta method.
		if (node.getFirstNodeAttachmentOfClass(ExceptionNodeAttachment.class) == null)
			return false;
		if (node.getExecPath().getTagAgent() == null)
			return false;
		if (node.getMetaMethod() == null)
			return false;
		return true;
	}
	
	@Override
	public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
		if (nodeInfo.getNodeAttachmentByClass(ExceptionNodeAttachment.class) == null)
			return false;
		return true;
	}

	@Override
	public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean checkNode) {
		// With checkNode false, defaults are built even for node infos without an exception
		// attachment.
		if (checkNode && !canAnalyzeNodeInfo(nodeInfo))
			return null;
		ArrayList<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>(0);
		// One ExceptionMeasure per metric in the group, built from the node's special class name;
		// an empty group gives an empty list rather than null.
		for (MetricReference metric : metricGroupReference.values()) {
			measures.add(new MeasureReference(new ExceptionMeasure(metric, nodeInfo.getSpecialClassName())));
		}
		return measures;
	}

	@Override
	public void unsubscribeMeasures(boolean remove) {
		super.unsubscribeMeasures(remove);
	}
    
}
