/*
 * Turns JDBC and ADO.NET calls on execution path nodes into database measurements.
 * analyzeExecPathNode requires a non-blank first argument, which it reads as SQL text, plus a meta
 * method and a tag agent. It looks up matching measures for the agent, host, SQL and agent group
 * through findUmis, then feeds each measure by its metric key: times and execution counts for
 * execute-style methods, preparation times and counts for prepare-style methods.
 * isPrepareStatement and isExecuteStatement classify methods by their names. Subscription accepts
 * only exact JdbcMeasure instances.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.measures.JdbcMeasure;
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
import java.util.List;

public class RealtimeJdbcAnalyzer extends RealtimeAbstractAnalyzer {

	/**
	 * Scratch query objects shared by every lookup; findUmis overwrites agent, host, SQL and
	 * source group before using them.
	 */
	private JdbcMeasure queryMeasure = new JdbcMeasure();
	private MeasureReference<MeasureConfig> queryMeasureReference = new MeasureReference<MeasureConfig>(queryMeasure);
	/**
	 * Key used to ask the measure center whether a dynamic copy already exists; rewritten for each
	 * configured candidate.
	 */
	private UniqueMeasureIdentifier queryUmi = null;
	private MetricGroupReference metricGroupReference = null;
	
	
	public RealtimeJdbcAnalyzer(Aggregator timeSeriesCenter,
			SystemIdAware systemIdProvider,
			MetricGroupReference metricGroup,
			MeasureCenterInterface measureCenter) {
		super(timeSeriesCenter, systemIdProvider, "Database", measureCenter);
		this.metricGroupReference = metricGroup;
		this.queryUmi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), queryMeasureReference);
	}

	@Override
	public void analyzeExecPathStart(RootExecPath execPath) {}

	@Override
	public void analyzeExecPathEnd() {}

	@Override
	public void analyzeExecPathNode(ExecPathNode execPathNode, boolean isExceptionViolated, boolean isLoggerViolated) {
		if (!canAnalyzeNode(execPathNode))
			return;
		
		// canAnalyzeNode has already checked that this argument is present and not blank.
		String sql = (String)execPathNode.getArguments()[0];
		String metaMethodName = execPathNode.getMetaMethod().getName();
		AgentRecord agentRecord = execPathNode.getExecPath().getTagAgent();
		String agentName = agentRecord.getName();
		String hostName = agentRecord.getHostName();
		AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agentRecord.getAgentGroup() != null)
			sourceGroupId = agentRecord.getAgentGroup();
		
		// A negative time is treated as unavailable; the matching time metric is then left out for
		// this node.
		double totalTime = execPathNode.getTotalTime();
		double totalCpuTime = execPathNode.getTotalCPUTime();
		
		List<UniqueMeasureIdentifier> umis = findUmis(agentName, hostName, sql, sourceGroupId);
		if (umis.size() == 0)
			return;
		
		// Example: a node from "executeQuery" with total time 12.5 and CPU time -1 adds 12.5 to
		// "Time", nothing to "CPU Time", 1 to "Execution Count" and nothing to any preparation
		// metric.
		for (UniqueMeasureIdentifier umi : umis) {
			// Each timing metric is skipped when its own time is negative.
			if (totalTime >= 0 || totalCpuTime >= 0) {
				if ("Time".equals(umi.getMeasureReference().getMetricKeyId())) {
					if (isExecuteStatement(metaMethodName) && totalTime >= 0)
						addPathMeasurement(umi, totalTime);
				} else if ("CPU Time".equals(umi.getMeasureReference().getMetricKeyId())) {
					if (isExecuteStatement(metaMethodName) && totalCpuTime >= 0)
						addPathMeasurement(umi, totalCpuTime);
				} else if ("Preparation Time".equals(umi.getMeasureReference().getMetricKeyId())) {
					if (isPrepareStatement(metaMethodName) && totalTime >= 0)
						addPathMeasurement(umi, totalTime);
				} else if ("Preparation CPU Time".equals(umi.getMeasureReference().getMetricKeyId())) {
					if (isPrepareStatement(metaMethodName) && totalCpuTime >= 0)
						addPathMeasurement(umi, totalCpuTime);
				}
			}
			// The counts sit outside the time guard, so they are recorded even when both times are
			// negative.
			if ("Preparation Count".equals(umi.getMeasureReference().getMetricKeyId())) {
				if (isPrepareStatement(metaMethodName)) {
					addPathMeasurement(umi, 1D);
				}
			} else if ("Execution Count".equals(umi.getMeasureReference().getMetricKeyId())) {
				if (isExecuteStatement(metaMethodName))
					addPathMeasurement(umi, 1D);
			}
		}
		
	}

	@Override
	public synchronized MetricGroupReference getSupportedMetrics() {
		return this.metricGroupReference;
	}

	@Override
	public String getAnalyzerId() {
		return analyzerId;
	}

	/**
	 * Fills the scratch query with this node's values, drops candidates with null parts or a
	 * non-matching source group, and keeps dynamic candidates only on an exact agent/host match.
	 * For each configured candidate it may subscribe a dynamic per-agent copy, then keeps the
	 * candidate itself.
	 */
	private List<UniqueMeasureIdentifier> findUmis(String agentName, String hostName, String sql, AgentGroupReference sourceGroupId) {
		List<UniqueMeasureIdentifier> umis = new ArrayList<UniqueMeasureIdentifier>(0);
		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(hostName);
		queryMeasure.setSql(sql);
		queryMeasure.setFirstSourceGroupId(sourceGroupId);
		
		List<UniqueMeasureIdentifier> localUmis = measureLookUpValues();
		for (UniqueMeasureIdentifier localUmi : localUmis) {
			if (localUmi == null)
				continue;
			if (localUmi.getMeasureReference() == null)
				continue;
			if (localUmi.getMeasureReference().getMeasure() == null)
				continue;
			MeasureReference<?> jdbcMeasureReference = localUmi.getMeasureReference();
			JdbcMeasure jdbcMeasure = (JdbcMeasure) localUmi.getMeasureReference().getMeasure();
			if (!jdbcMeasure.matchesSourceGroup(queryMeasure)) {
				continue;
			}

			/* dynamic measures are in place, return them right away */
			if (jdbcMeasureReference.isDynamic()) {
				if (jdbcMeasureReference.matchesAgentHostExact(queryMeasureReference))
					umis.add(localUmi);
				continue;
			}

			String keyId = jdbcMeasureReference.getKeyId();
			queryUmi.getMeasureReference().setAgentName(agentName);
			queryUmi.getMeasureReference().setAgentHost(hostName);
			queryUmi.getMeasureReference().setKeyId(keyId);
			// These fields identify the dynamic measure this configured one would produce, so the
			// subscription check finds an existing copy.
			queryUmi.getMeasureReference().setParentKeyId(jdbcMeasureReference.getKeyId());
			queryUmi.getMeasureReference().setMetricKeyId(jdbcMeasureReference.getMetricKeyId());
			queryUmi.getMeasureReference().setMetricGroupKeyId(jdbcMeasureReference.getMetricGroupKeyId());
			
			// A copy is made only when the configured measure allows dynamic copies and none is
			// subscribed yet. The clone gets runtime id 0, is made non-aggregated and chartable,
			// and is bound to this node's agent, host and group.
			if (measureCenter.isDynamicMeasureSubscribed(queryUmi) == null && jdbcMeasureReference.isDynamicConfig()) {
				MeasureReference<?> dynamicMeasureReference = jdbcMeasureReference.clone();
				dynamicMeasureReference.setRuntimeId(0);
				dynamicMeasureReference.setKeyId(keyId);
				dynamicMeasureReference.getMeasure().setAggregated(false);
				dynamicMeasureReference.getMeasure().setChartable(true);
				dynamicMeasureReference.setAgentName(agentName);
				dynamicMeasureReference.setAgentHost(hostName);
				dynamicMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);
				UniqueMeasureIdentifier dynamicUmi = subscribeMeasure(dynamicMeasureReference);
				// The new copy is returned only when its agent/host matches the node's query
				// reference.
				if (dynamicMeasureReference.matchesAgentHost(queryMeasureReference)) {
					umis.add(dynamicUmi);
				}
			}
			// Once past the source-group check, a configured candidate is returned without any
			// agent/host test, unlike the dynamic branch above.
			umis.add(localUmi);
		}
		return umis;
	}

	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {
		Measure<?> measure = (Measure<?>)measureReference.getDataObjectReadOnly();
		if (measure == null)
			return null;
		// Only measures of exactly class JdbcMeasure reach the base class; anything else is logged
		// and yields null.
		if (measure.getClass() != JdbcMeasure.class) {
			localLog.warning("not an jdbc measure: " + measure);
			return null;
		}
		return super.subscribeMeasure(measureReference);
	}

	@Override
	public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove) {
		Measure<?> measure = (Measure<?>)measureReference.getDataObjectReadOnly();
		if (measure == null)
			return;
		// Unsubscribing a non-JDBC measure does nothing and logs nothing.
		if (measure.getClass() != JdbcMeasure.class) {
			return;
		}
		super.unsubscribeMeasure(measureReference, remove);
	}
	
	@Override
	public boolean canAnalyzeNode(ExecPathNode node) {
		// Every check must pass. A first argument that is null, empty or whitespace-only rejects
		// the node, as does a missing meta method or tag agent.
		if (!node.hasApi("JDBC") && !node.hasApi("ADO.NET"))
			return false;
		if (node.getArguments() == null)
			return false;
		if (node.getArguments().length == 0)
			return false;
		if (node.getArguments()[0] == null)
			return false;
		if (((String)node.getArguments()[0]).trim().equals(""))
			return false;
		if (node.getMetaMethod() == null)
			return false;
		if (node.getExecPath().getTagAgent() == null)
			return false;
		return true;
	}
	
	@Override
	public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
		if (!nodeInfo.hasApi("JDBC") && !nodeInfo.hasApi("ADO.NET"))
			return false;
		return true;
	}
	
	@Override
	public void unsubscribeMeasures(boolean remove) {
		super.unsubscribeMeasures(remove);
	}
	
	@Override
	public ArrayList<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean checkNode) {
		// Unlike canAnalyzeNode, the node-info check looks only at the API, not at the arguments.
		// Each metric gets a measure keyed by the first argument as SQL, or by an empty SQL when no
		// argument was captured.
		if (checkNode && !canAnalyzeNodeInfo(nodeInfo))
			return null;
		ArrayList<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>(0);
		for (MetricReference metric : metricGroupReference.values()) {
			measures.add(new MeasureReference(new JdbcMeasure(metric, nodeInfo.getArgumentString(0))));
		}
		return measures;
	}

	/**
	 * Case-sensitive prefix test: "prepareStatement" and "prepareCall" match, and so does any name
	 * starting with "Prepare"; "executeQuery" does not.
	 */
	private boolean isPrepareStatement(String metaMethodName) {
		return metaMethodName.startsWith("prepareStatement") || metaMethodName.startsWith("prepareCall") || metaMethodName.startsWith("Prepare");
	}

	/**
	 * "execute" is tested as a case-sensitive prefix, so executeQuery, executeUpdate and
	 * executeBatch all match. The other three names match anywhere in the string; a bare "Execute"
	 * matches none of them.
	 */
	private boolean isExecuteStatement(String metaMethodName) {
		return metaMethodName.startsWith("execute") || metaMethodName.contains("ExecuteReader") || metaMethodName.contains("ExecuteNonQuery") || metaMethodName.contains("ExecuteScalar");
	}
	
}
