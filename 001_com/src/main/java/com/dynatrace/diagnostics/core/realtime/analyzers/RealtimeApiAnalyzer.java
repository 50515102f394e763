/*
 * Sums, for each execution path, the execution, CPU, sync and wait times of its nodes, grouped by
 * each node's most significant API together with the agent name, host and agent group, and reports
 * those totals to the subscribed API measures. analyzeExecPathStart clears the per-path table and
 * scratch fields, analyzeExecPathNode adds each node's times into a record, and analyzeExecPathEnd
 * maps each record to matching measures through findUmis. All three share mutable instance state,
 * so one path must run start, nodes, end before the next begins. findUmis reuses one query measure
 * for every lookup, and it may subscribe a new agent-specific measure when needed.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.measures.ApiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;

public class RealtimeApiAnalyzer extends RealtimeAbstractAnalyzer {
	/**
	 * Reusable probe measure. findUmis overwrites its API and source group on every call, and
	 * queryMeasureReference wraps it so that the agent name and host can be set for the match
	 * tests.
	 */
	private ApiMeasure queryMeasure = new ApiMeasure();
	private MeasureReference<MeasureConfig> queryMeasureReference = new MeasureReference<MeasureConfig>(
			queryMeasure);
	/**
	 * Built once in the constructor with this system's id. findUmis rewrites its reference's keys
	 * before asking the measure center whether an agent-specific measure is already subscribed.
	 */
	private UniqueMeasureIdentifier queryUmi = null;
	private MetricGroupReference metricGroupReference = null;

	public RealtimeApiAnalyzer(Aggregator timeSeriesCenter,
			SystemIdAware systemIdProvider, MetricGroupReference metricGroup,
			MeasureCenterInterface measureCenter) {
		super(timeSeriesCenter, systemIdProvider, "API Breakdown",
				measureCenter);

		this.metricGroupReference = metricGroup;
		queryUmi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(),
				queryMeasureReference);
	}

	/**
	 * Keyed by "api.agent.host.groupKey". For example, API "JDBC" on agent "a1", host "h1" in
	 * group "g" gives "JDBC.a1.h1.g". Nodes that share a key add into one record.
	 */
	private Hashtable<String, ExecTimeRecord> execTimeLookUp = new Hashtable<String, ExecTimeRecord>(); // special
																										// locally
																										// used
																										// hash
																										// table
																										// used
																										// for
																										// aggregating
																										// exec
																										// times
																										// of
																										// different
																										// API's

	@SuppressWarnings("unused")
	@Override
	public void analyzeExecPathStart(RootExecPath execPath) {
		// Clearing here keeps the totals from one path out of the next. analyzeExecPathEnd reads
		// whatever is left in the table.
		execTimeLookUp.clear();

		api = null;
		execTimeRecord = null;

		cachedExeTime = 0;
		cachedExeCpuTime = 0;
		cachedSyncTime = 0;
		cachedWaitTime = 0;
	}

	@SuppressWarnings("unused")
	@Override
	public void analyzeExecPathEnd() {

		// The table is empty when no node in the path yielded an API, so there is nothing to
		// report.
		if (execTimeLookUp.size() == 0) { // no api records to return
			return;
		}

		double exeTime = 0;
		double exeCpuTime = 0;
		double syncTime = 0;
		double waitTime = 0;

		for (ExecTimeRecord record : execTimeLookUp.values()) {
			// skip missing records defensively
			if (record == null) {
				continue;
			}

			List<UniqueMeasureIdentifier> umis = null;

			api = record.getApi();

			// find all api records that might match and their paths. This has
			// to be done, because we might match multiple same API's with
			// different agentgroups

			umis = findUmis(record.getAgentName(), record.getHostName(), api,
					record.getSourceGroupId());

			// Records with no matching measure are dropped without being reported.
			if (umis.size() == 0) {
				continue;
			}

			exeTime = record.getExecTime();
			exeCpuTime = record.getExecCpuTime();
			syncTime = record.getSyncTime();
			waitTime = record.getWaitTime();

			// Each measure gets exactly one of the four totals, chosen by its metric key, and
			// other metric keys get nothing. For example, a record with execTime 12.5 sends 12.5
			// to the "Execution Time" measure.
			for (UniqueMeasureIdentifier umi : umis) {

				if (umi.getMeasureReference().getMetricKeyId()
						.equals("Execution Time")) {
					addPathMeasurement(umi, exeTime);
				} else if (umi
						.getMeasureReference()
						.getMetricKeyId()
						.equals("Execution CPU Time")) {
					addPathMeasurement(umi, exeCpuTime);
				} else if (umi
						.getMeasureReference()
						.getMetricKeyId()
						.equals("Sync Time")) {
					addPathMeasurement(umi, syncTime);
				} else if (umi
						.getMeasureReference()
						.getMetricKeyId()
						.equals("Wait Time")) {
					addPathMeasurement(umi, waitTime);
				}
			}

		}// for ExecTimeRecords
	}// analyzeExecPathEnd

	@Override
	public void analyzeExecPathNode(ExecPathNode node,
			boolean isExceptionViolated, boolean isLoggerViolated) {

		// The reset matters: if getMostSignificantApi throws, api stays null and the node is
		// skipped. The exception is logged only at FINE level.
		api = null;
		try {
			api = node.getMostSignificantApi();
		} catch (Exception e) {
			if (localLog.isLoggable(Level.FINE))
				localLog.log(Level.FINE,
						"unable to get api - " + e.getMessage());
		}
		if (api == null) {
			return;
		}

		AgentRecord agentRecord = node.getExecPath().getTagAgent();
		String agentName = agentRecord.getName();
		String hostName = agentRecord.getHostName();
		// Agents with no group are filed under ALL_AGENT_GROUPS, which then shows up in both the
		// key and the later source-group match.
		AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agentRecord.getAgentGroup() != null) {
			sourceGroupId = agentRecord.getAgentGroup();
		}

		String key = api + "." + agentName + "." + hostName + "."
				+ sourceGroupId.getKeyId();

		execTimeRecord = execTimeLookUp.get(key);

		// negative node times are treated as zero

		cachedExeTime = node.getCachedExeTime() < 0 ? 0 : node
				.getCachedExeTime();
		cachedExeCpuTime = node.getCachedExeCPUTime() < 0 ? 0 : node
				.getCachedExeCPUTime();
		cachedSyncTime = node.getCachedSyncTime() < 0 ? 0 : node
				.getCachedSyncTime();
		cachedWaitTime = node.getCachedWaitTime() < 0 ? 0 : node
				.getCachedWaitTime();

		// The first node for a key creates the record, and later nodes add to it. For example,
		// exec times 3 and 4 on the same key end as 7.
		if (execTimeRecord == null) {
			// api did not exist, create new record
			execTimeRecord = new ExecTimeRecord(api, cachedExeTime,
					cachedExeCpuTime, cachedSyncTime, cachedWaitTime);
			execTimeRecord.setAgentName(agentName);
			execTimeRecord.setHostName(hostName);
			execTimeRecord.setSourceGroupId(sourceGroupId);

		} else {
			// api measurements already on file, aggregate to api record
			execTimeRecord.setExecTime(cachedExeTime
					+ execTimeRecord.getExecTime());
			execTimeRecord.setExecCpuTime(cachedExeCpuTime
					+ execTimeRecord.getExecCpuTime());
			execTimeRecord.setSyncTime(cachedSyncTime
					+ execTimeRecord.getSyncTime());
			execTimeRecord.setWaitTime(cachedWaitTime
					+ execTimeRecord.getWaitTime());
		}
		// The put is needed for a new record. For an existing record it stores the same object
		// again.
		execTimeLookUp.put(key, execTimeRecord);
	}

	/**
	 * Mutable running totals for one key, plus the API, agent, host and group that findUmis needs
	 * to find the matching measures.
	 */
	private static class ExecTimeRecord {
		private double execTime = 0;
		private double execCpuTime = 0;
		private double syncTime = 0;
		private double waitTime = 0;
		private String apiString = null;
		private String agentName = null;
		private String hostName = null;
		private AgentGroupReference sourceGroupId = null;

		public double getExecCpuTime() {
			return execCpuTime;
		}

		public double getExecTime() {
			return execTime;
		}

		/**
		 * Only positive times are kept. Zero or negative inputs leave the field at its initial 0.
		 */
		public ExecTimeRecord(String api, double execTime, double execCpuTime,
				double syncTime, double waitTime) {
			apiString = api;
			if (execTime > 0) {
				this.execTime = execTime;
			}
			if (execCpuTime > 0) {
				this.execCpuTime = execCpuTime;
			}
			if (syncTime > 0) {
				this.syncTime = syncTime;
			}
			if (waitTime > 0) {
				this.waitTime = waitTime;
			}
		}

		public void setExecCpuTime(double execCpuTime) {
			this.execCpuTime = execCpuTime;
		}

		public void setExecTime(double execTime) {
			this.execTime = execTime;
		}

		public String getApi() {
			return apiString;
		}

		public String getAgentName() {
			return agentName;
		}

		public String getHostName() {
			return hostName;
		}

		public void setAgentName(String agentName) {
			this.agentName = agentName;
		}

		public void setHostName(String hostName) {
			this.hostName = hostName;
		}

		public AgentGroupReference getSourceGroupId() {
			return sourceGroupId;
		}

		public void setSourceGroupId(AgentGroupReference sourceGroupId) {
			this.sourceGroupId = sourceGroupId;
		}

		public double getSyncTime() {
			return syncTime;
		}

		public double getWaitTime() {
			return waitTime;
		}

		public void setSyncTime(double syncTime) {
			this.syncTime = syncTime;
		}

		public void setWaitTime(double waitTime) {
			this.waitTime = waitTime;
		}

	}

	/**
	 * Scratch state shared by the per-path methods and reset in analyzeExecPathStart. api is also
	 * overwritten per record in analyzeExecPathEnd.
	 */
	private String api;
	private ExecTimeRecord execTimeRecord;
	private double cachedExeTime;
	private double cachedExeCpuTime;
	private double cachedSyncTime;
	private double cachedWaitTime;

	@Override
	public synchronized MetricGroupReference getSupportedMetrics() {
		return metricGroupReference;
	}

	@Override
	public String getAnalyzerId() {
		return analyzerId;
	}

	/**
	 * Walks every subscribed measure and keeps the API measures whose source group matches the
	 * query. A dynamic measure is kept only if its agent and host match exactly. A static measure
	 * is always kept. When it is marked dynamic-config and no agent-specific child is subscribed
	 * yet, a clone bound to this agent, host and group is subscribed, and it is also returned if
	 * it matches the agent and host. The method returns an empty list when nothing matches.
	 */
	@SuppressWarnings("unused")
	private List<UniqueMeasureIdentifier> findUmis(String agentName,
			String hostName, String newApi, AgentGroupReference sourceGroupId) {
		List<UniqueMeasureIdentifier> umis = new ArrayList<UniqueMeasureIdentifier>(
				0);

		// The probe must be filled before the loop because matchesSourceGroup and the agent/host
		// tests compare against it.
		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(hostName);
		queryMeasure.setApi(newApi);
		queryMeasure.setFirstSourceGroupId(sourceGroupId);

		List<UniqueMeasureIdentifier> localUmis = measureLookUpValues();
		for (UniqueMeasureIdentifier localUmi : localUmis) {

			if (localUmi == null || localUmi.getMeasureReference() == null
					|| localUmi.getMeasureReference().getMeasure() == null) {

				continue;
			}

			MeasureReference<?> apiMeasureReference = localUmi
					.getMeasureReference();
			if (apiMeasureReference == null) {
				continue;
			}

			ApiMeasure apiMeasure = null;

			Measure<?> measure = apiMeasureReference.getMeasure();

			if (measure == null) {
				continue;
			}

			// The measure type is checked before the cast. Anything else is logged as severe and
			// skipped, because apiMeasure stays null.
			if (measure.getMeasureType() != null
					&& measure.getMeasureType().equals(
							MeasureType.ApiMeasure)) {
				apiMeasure = (ApiMeasure) localUmi.getMeasureReference()
						.getMeasure();
			} else {
				log.severe("Tried to cast "
						+ apiMeasureReference
								.getDisplayName(7)
						+ " to an ApiMeasure but was not successful");
			}

			if (apiMeasure != null) {

				if (!apiMeasure.matchesSourceGroup(queryMeasure))
					continue;
				else {
					if (apiMeasureReference.isDynamic()) {

						// dynamic measure
						if (apiMeasureReference
								.matchesAgentHostExact(queryMeasureReference)) {
							umis.add(localUmi);
						}
					} else {
						// The parent key is set to the static measure's key, so the subscription
						// check asks for an agent-specific child of this measure.
						String keyId = apiMeasureReference.getKeyId();

						queryUmi.getMeasureReference().setAgentName(agentName);
						queryUmi.getMeasureReference().setAgentHost(hostName);
						queryUmi.getMeasureReference().setKeyId(keyId);
						queryUmi.getMeasureReference().setParentKeyId(
								apiMeasureReference.getKeyId());
						queryUmi.getMeasureReference().setMetricKeyId(
								apiMeasureReference.getMetricKeyId());
						queryUmi.getMeasureReference().setMetricGroupKeyId(
								apiMeasureReference.getMetricGroupKeyId());

						if (measureCenter.isDynamicMeasureSubscribed(queryUmi) == null
								&& apiMeasureReference.isDynamicConfig()) {

							MeasureReference<?> dynamicMeasureReference = apiMeasureReference
									.clone();

							// dynamic
							dynamicMeasureReference.setRuntimeId(0);
							dynamicMeasureReference.setKeyId(keyId);
							dynamicMeasureReference.getMeasure().setAggregated(
									false);
							dynamicMeasureReference.getMeasure().setChartable(
									true);
							dynamicMeasureReference.setAgentName(agentName);
							dynamicMeasureReference.setAgentHost(hostName);
							dynamicMeasureReference.getMeasure()
									.setFirstSourceGroupId(sourceGroupId);

							UniqueMeasureIdentifier dynamicUmi = subscribeMeasure(dynamicMeasureReference);

							if (dynamicMeasureReference
									.matchesAgentHost(queryMeasureReference)) {
								umis.add(dynamicUmi);
							}

						}

						// The static measure is added whether or not a child was created, so its
						// total is reported alongside the agent-specific one.
						umis.add(localUmi);
					}// else dynamic
				}// else sources
			}// apiMeasure != null
		}// foreach umi

		return umis;
	}// findUmis

	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(
			MeasureReference<?> measureReference) {

		Measure<?> measure = (Measure<?>) measureReference
				.getDataObjectReadOnly();
		if (measure == null) {
			return null;
		}
		// The exact class is compared, so a subclass of ApiMeasure is also refused, with a warning
		// and a null result.
		if (measure.getClass() != ApiMeasure.class) {
			localLog.warning("not an api measure: " + measure);
			return null; // this analyzer can not handle this measure
		}

		return super.subscribeMeasure(measureReference);
	}// subscribeMeasure

	@Override
	public synchronized void unsubscribeMeasure(
			MeasureReference<?> measureReference, boolean remove) {
		Measure<?> measure = (Measure<?>) measureReference
				.getDataObjectReadOnly();
		if (measure == null) {
			return;
		}

		// Non-API measures are ignored without logging, mirroring the check in subscribeMeasure.
		if (measure.getClass() != ApiMeasure.class) {
			return;
		}

		super.unsubscribeMeasure(measureReference, remove);
	}// unsubscribeMeasure

	@Override
	public boolean canAnalyzeNode(ExecPathNode node) {
		// A node is accepted only if its path has a tag agent, because analyzeExecPathNode reads
		// the agent's name, host and group.
		if (node.getExecPath().getTagAgent() == null) {
			return false;
		}
		return node.hasAnyApi();
	}// canAnalyzeNode

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
		return nodeInfo.hasAnyApi();
	}

	@Override
	public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(
			NodeInfo nodeInfo, boolean checkNode) {
		// With checkNode false the node is not tested, and a list is built even for a node without
		// an API.
		if (checkNode) {
			if (!canAnalyzeNodeInfo(nodeInfo)) {
				return null;
			}
		}

		ArrayList<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>(
				0);

		// Builds one default measure per metric in the group, named "<metric key> <api>". For
		// example, "Execution Time" with API "JDBC" gives "Execution Time JDBC".
		for (MetricReference metric : metricGroupReference.values()) {
			String apiString = nodeInfo.getMostSignificantApi();
			measures.add(new MeasureReference<MeasureConfig>(metric
					.getKeyId() + " " + apiString, new ApiMeasure(metric,
					apiString)));
		}

		return measures;
	}// getDefaultMeasuresForNodeInfo

	@Override
	public void unsubscribeMeasures(boolean remove) {
		super.unsubscribeMeasures(remove);

	}
}
