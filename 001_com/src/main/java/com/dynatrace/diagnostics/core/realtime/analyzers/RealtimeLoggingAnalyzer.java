/*
 * Counts logging events from execution paths into subscribed logging measures. A node flagged as a
 * logger violation that passes canAnalyzeNode supplies its tag agent's name, host and group, plus
 * a logging level string derived from the method's class name and the attachment severity.
 * findUmis turns these into matching measure identifiers, and each one whose metric key is "Count"
 * gets 1.0 added. The lookup reuses the query objects held in fields, overwriting them on every
 * call. Configured measures with a dynamic config can cause a per-agent dynamic measure to be
 * subscribed during the lookup.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.analytics.LoggingSeverityHelper;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.LoggingNodeAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.measures.LoggingMeasure;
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

public class RealtimeLoggingAnalyzer extends RealtimeAbstractAnalyzer {

	/**
	 * Reusable query template: findUmis sets its logging level and first source group before each
	 * lookup.
	 */
	LoggingMeasure queryMeasure = new LoggingMeasure();
	MeasureReference<MeasureConfig> queryMeasureReference = new MeasureReference<MeasureConfig>(queryMeasure);
	/**
	 * Built once from the system id; findUmis rewrites its reference fields to ask the measure
	 * center whether a per-agent dynamic measure already exists.
	 */
	UniqueMeasureIdentifier queryUmi = null;

	private MetricGroupReference metricGroupReference = null;

	public RealtimeLoggingAnalyzer(Aggregator timeSeriesCenter, SystemIdAware systemIdProvider, MetricGroupReference metricGroup, MeasureCenterInterface measureCenter) {
		super(timeSeriesCenter, systemIdProvider, "Logging", measureCenter);
		this.metricGroupReference = metricGroup;

		queryUmi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), queryMeasureReference);
	}

	@Override
	public void analyzeExecPathStart(RootExecPath execPath) {
	}

	@Override
	public void analyzeExecPathEnd() {
	}

	@Override
	public void analyzeExecPathNode(ExecPathNode execPathNode, boolean isExceptionViolated, boolean isLoggerViolated) {

		// Only logger-violated nodes count; the exception flag is ignored.
		if (!isLoggerViolated) {
			return;
		}

		// Passing this check guarantees a logging attachment, a meta method and a tag agent, which
		// the dereferences below rely on.
		if (!canAnalyzeNode(execPathNode)) {
			return;
		}

		AgentRecord agentRecord = execPathNode.getExecPath().getTagAgent();

		String agentName = agentRecord.getName();
		String hostName = agentRecord.getHostName();

		// Agents without a group fall back to ALL_AGENT_GROUPS, so lookups still carry a source
		// group.
		AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agentRecord.getAgentGroup() != null) {
			sourceGroupId = agentRecord.getAgentGroup();
		}

		String className = execPathNode.getMetaMethod().getClassName();

		// The class name feeds the substring checks and the severity mapping, so nodes without one
		// are skipped.
		if (className == null) {
			return;
		}

		LoggingNodeAttachment loggingNodeAttachment = execPathNode.getFirstNodeAttachmentOfClass(LoggingNodeAttachment.class);

		String loggingLevel = null;
		// technology type 2: .NET agent
		if (agentRecord.getTechnologyType() == 2) {
			loggingLevel = LoggingSeverityHelper.getLoggingLevelAsString(2, className, loggingNodeAttachment.getSeverity());
		} else if (className.indexOf("log4j") != -1) {
			loggingLevel = LoggingSeverityHelper.getLoggingLevelAsString(1, className, loggingNodeAttachment.getSeverity());
		} else if (className.indexOf("sap") != -1) {
			loggingLevel = LoggingSeverityHelper.getLoggingLevelAsString(1, className, loggingNodeAttachment.getSeverity());
		} else {
			loggingLevel = LoggingSeverityHelper.getLoggingLevelAsString(1, className, loggingNodeAttachment.getSeverity());
		}

		List<UniqueMeasureIdentifier> umis = findUmis(agentName, hostName, loggingLevel, sourceGroupId);
		if (umis.size() == 0) {
			return;
		}
		// One node may yield both a newly subscribed dynamic identifier and its configured one, so
		// a single event can add 1.0 to each.
		for (UniqueMeasureIdentifier umi : umis) {
			if ("Count".equals(umi.getMeasureReference().getMetricKeyId())) {
				addPathMeasurement(umi, 1.0);
			}
		}
	}

	@Override
	public MetricGroupReference getSupportedMetrics() {
		return metricGroupReference;
	}

	@Override
	public String getAnalyzerId() {
		return analyzerId;
	}

	/**
	 * Returns identifiers for logging measures matching this agent, host, level and source group,
	 * subscribing per-agent dynamic copies of configured measures on demand; an empty list means
	 * nothing to count.
	 */
	private List<UniqueMeasureIdentifier> findUmis(String agentName, String hostName, String loggingLevel, AgentGroupReference sourceGroupId) {
		List<UniqueMeasureIdentifier> umis = new ArrayList<UniqueMeasureIdentifier>(0);

		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(hostName);
		queryMeasure.setLoggingLevel(loggingLevel);
		queryMeasure.setFirstSourceGroupId(sourceGroupId);
		List<UniqueMeasureIdentifier> localUmis = measureLookUpValues();

		for (UniqueMeasureIdentifier localUmi : localUmis) {

			// Entries without a reference or measure are skipped rather than failing the whole
			// lookup.
			if ((localUmi == null) || (localUmi.getMeasureReference() == null) || (localUmi.getMeasureReference().getMeasure() == null)) {
				continue;
			}

			MeasureReference<?> loggingMeasureReference = localUmi.getMeasureReference();
			// The cast relies on every looked-up entry carrying a LoggingMeasure.
			LoggingMeasure loggingMeasure = (LoggingMeasure) localUmi.getMeasureReference().getMeasure();

			if (!loggingMeasure.matchesSourceGroup(queryMeasure)) {
				continue;
			}

			// Entries already dynamic are bound to an agent: they are kept only on an exact
			// agent/host match and never start a new subscription.
			if (loggingMeasureReference.isDynamic()) {
				if (loggingMeasureReference.matchesAgentHostExact(queryMeasureReference)) {
					umis.add(localUmi);
				}
				continue;
			}

			String keyId = loggingMeasureReference.getKeyId();

			// Probe the measure center with this agent/host and the entry's key, metric and metric
			// group keys.
			queryUmi.getMeasureReference().setAgentName(agentName);
			queryUmi.getMeasureReference().setAgentHost(hostName);
			queryUmi.getMeasureReference().setKeyId(keyId);
			queryUmi.getMeasureReference().setParentKeyId(loggingMeasureReference.getKeyId());
			queryUmi.getMeasureReference().setMetricKeyId(loggingMeasureReference.getMetricKeyId());
			queryUmi.getMeasureReference().setMetricGroupKeyId(loggingMeasureReference.getMetricGroupKeyId());

			// With no existing per-agent measure and a dynamic config, a clone is reset to runtime
			// id 0, marked non-aggregated and chartable, bound to this agent, host and group, then
			// subscribed; it joins the result only if its agent/host matches the query.
			if (measureCenter.isDynamicMeasureSubscribed(queryUmi) == null) {

				if (loggingMeasureReference.isDynamicConfig()) {
					MeasureReference<?> dynamicMeasureReference = loggingMeasureReference.clone();
					dynamicMeasureReference.setRuntimeId(0);
					dynamicMeasureReference.setKeyId(keyId);

					dynamicMeasureReference.getMeasure().setAggregated(false);
					dynamicMeasureReference.getMeasure().setChartable(true);

					dynamicMeasureReference.setAgentName(agentName);
					dynamicMeasureReference.setAgentHost(hostName);
					dynamicMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);

					UniqueMeasureIdentifier dynamicUmi = subscribeMeasure(dynamicMeasureReference);
					if (dynamicMeasureReference.matchesAgentHost(queryMeasureReference)) {
						umis.add(dynamicUmi);
					}
				}
			}

			// The configured entry itself is always returned, whether or not a dynamic copy was
			// made.
			umis.add(localUmi);
		}
		return umis;
	}

	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {
		// The class comparison is exact, so subclasses of LoggingMeasure are rejected as well; a
		// rejected reference yields null instead of a subscription.
		Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();
		if (measure == null) {
			return null;
		}
		if (measure.getClass() != LoggingMeasure.class) {
			return null;
		}
		return super.subscribeMeasure(measureReference);
	}

	@Override
	public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove) {
		// Same exact-class filter as subscribeMeasure, so only LoggingMeasure references reach the
		// base class.
		Measure<?> measure = (Measure<?>) measureReference.getDataObjectReadOnly();
		if (measure == null) {
			return;
		}
		if (measure.getClass() != LoggingMeasure.class) {
			return;
		}
		super.unsubscribeMeasure(measureReference, remove);
	}

	@Override
	public boolean canAnalyzeNode(ExecPathNode node) {
		LoggingNodeAttachment logAttachment = node.getFirstNodeAttachmentOfClass(LoggingNodeAttachment.class);
		if (logAttachment == null) {
			return false;
		}
		if (node.getMetaMethod() == null) {
			return false;
		}
		if (node.getExecPath().getTagAgent() == null) {
			return false;
		}
		return true;

	}

	@Override
	public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean checkNode) {
		if (checkNode && !canAnalyzeNodeInfo(nodeInfo)) {
			return null;
		}
		ArrayList<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>(0);

		for (MetricReference metric : metricGroupReference.values()) {
			String loggingLevel = null;
			String specialName = nodeInfo.getSpecialMethodNameLocalizedWithParams();
			if (specialName != null && specialName.contains("[") && specialName.contains("]")) {
				loggingLevel = specialName.substring(specialName.indexOf("[") + 1, specialName.indexOf("]"));
			}
			measures.add(new MeasureReference<LoggingMeasure>(new LoggingMeasure(metric, loggingLevel)));
		}
		return measures;
	}

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
		if (nodeInfo.getNodeAttachmentByClass(LoggingNodeAttachment.class) == null) {
			return false;
		}
		return true;
	}

	@Override
	public void unsubscribeMeasures(boolean remove) {
		super.unsubscribeMeasures(remove);
	}

}
