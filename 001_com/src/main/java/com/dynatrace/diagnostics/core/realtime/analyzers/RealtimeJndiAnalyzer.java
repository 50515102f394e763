/*
 * For each node, canAnalyzeNode decides whether it is processed, findUmis picks the subscribed
 * identifiers that match the node, and addPathMeasurement records the values. Templates with a
 * dynamic configuration create per-agent dynamic measures when the measure center reports none
 * subscribed for that agent yet. Lookup inputs go into the queryMeasure, queryMeasureReference and
 * queryUmi fields, which are shared across calls and overwritten each time. subscribeMeasure and
 * unsubscribeMeasure accept only exact JndiMeasure instances; other measures get null or are
 * ignored, with no log message.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.JNDINodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.measures.JndiMeasure;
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

/**
 * Realtime analyzer for naming-service nodes. Each execution path node that carries a
 * JNDINodeAttachment becomes Time, CPU Time and Count measurements, keyed by agent, host, agent
 * group and lookup name.
 */
public class RealtimeJndiAnalyzer extends RealtimeAbstractAnalyzer {
	/**
	 * Query measure whose lookup name and source group are rewritten for every node; it is passed
	 * into queryMeasureReference when the reference is built.
	 */
	private JndiMeasure queryMeasure = new JndiMeasure();
	private MeasureReference<MeasureConfig> queryMeasureReference = new MeasureReference<MeasureConfig>(queryMeasure);
	/**
	 * Created in the constructor with the system id. findUmis rewrites its agent, host and key
	 * fields before each isDynamicMeasureSubscribed call.
	 */
	private UniqueMeasureIdentifier queryUmi = null;
	/**
	 * Source of getSupportedMetrics and of the per-metric defaults built in
	 * getDefaultMeasuresForNodeInfo.
	 */
	private MetricGroupReference metricGroupReference = null;

	public RealtimeJndiAnalyzer(Aggregator timeSeriesCenter, SystemIdAware applicationProvider, MetricGroupReference metricGroup, MeasureCenterInterface measureCenter) {
		super(timeSeriesCenter, applicationProvider, "Naming Services", measureCenter);
		this.metricGroupReference = metricGroup;

		queryUmi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), queryMeasureReference);
	}

	@Override
	public void analyzeExecPathStart(RootExecPath execPath) {
		// nothing to do
	}

	@Override
	public void analyzeExecPathEnd() {
		// nothing to do
	}

	@Override
	public void analyzeExecPathNode(ExecPathNode execPathNode, boolean isExceptionViolated, boolean isLoggerViolated) {
		// Returning here guarantees that the attachment and tag agent read below are not null.
		if (!canAnalyzeNode(execPathNode)) {
			return;
		}

		AgentRecord agentRecord = execPathNode.getExecPath().getTagAgent();
		String agentName = agentRecord.getName();
		String hostName = agentRecord.getHostName();
		// Ungrouped agents fall back to ALL_AGENT_GROUPS so the source group match in findUmis
		// always has a value.
		AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agentRecord.getAgentGroup() != null) {
 			sourceGroupId = agentRecord.getAgentGroup();
		}

		JNDINodeAttachment jndiNodeAttachment = execPathNode.getFirstNodeAttachmentOfClass(JNDINodeAttachment.class);
		// The lookup name is the per-node key that selects matching measures, just as the agent
		// and host do.
		String lookupName = jndiNodeAttachment.getLookupName();

		double exeTime = execPathNode.getTotalTime();
		double exeCpuTime = execPathNode.getTotalCPUTime();
		// An empty result means no subscribed measure matches this agent, group and lookup name,
		// so nothing is recorded.
		List<UniqueMeasureIdentifier> umiWrappers = findUmis(agentName, hostName, lookupName, sourceGroupId);
		if(umiWrappers.size() == 0) {
			return;
		}
		for(UniqueMeasureIdentifier umiWrapper : umiWrappers) {
			// Time and CPU Time receive the total and CPU time only when the total time is
			// non-negative. Count adds 1.0 per node in every case. For example, total 8.0 and CPU
			// 3.0 yield Time 8.0, CPU Time 3.0 and Count 1.0.
			if (exeTime >= 0) {
				if("Time".equals(umiWrapper.getMeasureReference().getMetricKeyId())) {
					this.addPathMeasurement(umiWrapper, exeTime);
					// The continue keeps a matched Time or CPU Time measure from also reaching the
					// Count check.
					continue;
				} else if("CPU Time".equals(umiWrapper.getMeasureReference().getMetricKeyId())) {
					// The CPU time is not range-checked itself; it is gated only by the total
					// time. Total -1.0 with CPU 3.0 records nothing for CPU Time.
					this.addPathMeasurement(umiWrapper, exeCpuTime);
					continue;
				}
			}
			if ("Count".equals(umiWrapper.getMeasureReference().getMetricKeyId())) {
				this.addPathMeasurement(umiWrapper, 1.0);
			}
		}
	}

	/*
	 * Returns the jndi metrics supported by this analyzer.
	 */
	@Override
	public synchronized MetricGroupReference getSupportedMetrics() {
		return this.metricGroupReference;
	}

	@Override
	public String getAnalyzerId() {
		return analyzerId;
	}

	/**
	 * Returns the identifiers to feed for this node. The list holds exact-match dynamic entries,
	 * every non-dynamic entry in the matching source group, and any dynamic copies created here
	 * that pass the agent/host check.
	 */
	private List<UniqueMeasureIdentifier> findUmis(String agentName, String hostName, String lookupName, AgentGroupReference sourceGroupId) {
		List<UniqueMeasureIdentifier> umis = new ArrayList<UniqueMeasureIdentifier>(0);

		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(hostName);

		// Sets the node's values on the query measure so matchesSourceGroup below compares each
		// entry with them.
		queryMeasure.setLookupName(lookupName);
		queryMeasure.setFirstSourceGroupId(sourceGroupId);

		List<UniqueMeasureIdentifier> localUmis = measureLookUpValues();
		for (UniqueMeasureIdentifier localUmi : localUmis) {
			// Skips incomplete entries instead of aborting the whole lookup.
			if(localUmi == null || localUmi.getMeasureReference() == null || localUmi.getMeasureReference().getMeasure() == null) {
				continue;
			}

			MeasureReference<?> jndiMeasureReference = localUmi.getMeasureReference();
			JndiMeasure jndiMeasure = (JndiMeasure)localUmi.getMeasureReference().getMeasure();
			if(!jndiMeasure.matchesSourceGroup(queryMeasure)) {
				continue;
			}
			// An existing dynamic measure is tied to one agent, so it counts only on an exact
			// agent/host match.
			if(jndiMeasureReference.isDynamic()) {
				if(jndiMeasureReference.matchesAgentHostExact(queryMeasureReference)) {
					//dynamic measure subscribed directly
					umis.add(localUmi);
				}
			} else {
				String keyId = jndiMeasureReference.getKeyId();
				// Copies the template's key, metric and metric group plus this agent and host into
				// the query identifier, so the measure center can answer whether this agent
				// already has a dynamic copy.
				queryUmi.getMeasureReference().setAgentName(agentName);
				queryUmi.getMeasureReference().setAgentHost(hostName);
				queryUmi.getMeasureReference().setKeyId(keyId);
				queryUmi.getMeasureReference().setParentKeyId(jndiMeasureReference.getKeyId());
				queryUmi.getMeasureReference().setMetricKeyId(jndiMeasureReference.getMetricKeyId());
				queryUmi.getMeasureReference().setMetricGroupKeyId(jndiMeasureReference.getMetricGroupKeyId());
				// Creates a copy only when none is subscribed yet; after that, the exact-match
				// branch above picks it up for later nodes.
				if (measureCenter.isDynamicMeasureSubscribed(queryUmi) == null) {
					//create and subscribe dynamic measure

					if (jndiMeasureReference.isDynamicConfig()) {
						// The clone becomes an unaggregated, chartable per-agent measure with
						// runtime id 0 and this node's agent, host and group. The template is left
						// unchanged.
						MeasureReference<?> dynamicMeasureReference = jndiMeasureReference.clone();
						dynamicMeasureReference.setRuntimeId(0);
						dynamicMeasureReference.setKeyId(keyId);
						dynamicMeasureReference.getMeasure().setAggregated(false);
						dynamicMeasureReference.getMeasure().setChartable(true);
						dynamicMeasureReference.setAgentName(agentName);
						dynamicMeasureReference.setAgentHost(hostName);
						dynamicMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);
						UniqueMeasureIdentifier dynamicUmi = subscribeMeasure(dynamicMeasureReference);
						// Uses the looser matchesAgentHost check, not the exact check used for
						// dynamic entries above.
						if(dynamicMeasureReference.matchesAgentHost(queryMeasureReference)) {
							umis.add(dynamicUmi);
						}
					}
				}
				// The template always receives the value, so the node counts toward both the
				// template and any per-agent copy.
				umis.add(localUmi);
			}
		}

		return umis;
	}

	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {
		Measure<?> measure = (Measure<?>)measureReference.getDataObjectReadOnly();
		if (measure == null) {
			return null;
		}
		// An exact class check, so subclasses of JndiMeasure are rejected as well.
		if (measure.getClass() != JndiMeasure.class) {
			return null;
		}

		return super.subscribeMeasure(measureReference);
	}

	@Override
	synchronized public void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove) {
		Measure<?> measure = (Measure<?>)measureReference.getDataObjectReadOnly();
		if (measure == null) {
			return;
		}
		// Other measure types are left to their own analyzers.
		if (measure.getClass() != JndiMeasure.class) {
			return;
		}

		super.unsubscribeMeasure(measureReference, remove);
	}

	@Override
	public boolean canAnalyzeNode(ExecPathNode execPathNode) {
		// Requires the naming attachment and the tag agent, the two values analyzeExecPathNode
		// reads without null checks.
		if (execPathNode.getFirstNodeAttachmentOfClass(JNDINodeAttachment.class) == null) {
			return false;
		}  else if (execPathNode.getExecPath().getTagAgent() == null) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
		if (nodeInfo.getNodeAttachmentByClass(JNDINodeAttachment.class) == null) {
			return false;
		}
		return true;
	}

	@Override
	public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean checkNode) {
		// Returns null when checking is requested and the node has no naming attachment. With
		// checkNode false, the attachment must exist because its lookup name is read directly.
		if (checkNode && !canAnalyzeNodeInfo(nodeInfo)) {
			return null;
		}
		JNDINodeAttachment nodeAttachment = nodeInfo.getNodeAttachmentByClass(JNDINodeAttachment.class);

		ArrayList<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>(0);
		// Creates one default measure per metric, all keyed by the same lookup name. Three metrics
		// such as Time, CPU Time and Count give three measures.
		for (MetricReference metric : metricGroupReference.values()) {
			measures.add(new MeasureReference<JndiMeasure>(new JndiMeasure(metric, nodeAttachment.getLookupName())));
		}
		return measures;
	}

	@Override
	public void unsubscribeMeasures(boolean remove) {
		super.unsubscribeMeasures(remove);
	}
}
