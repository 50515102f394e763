/*
 * Derives timing measurements for each PurePath when it starts. analyzeExecPathStart reads agent,
 * host and group from the path's tag agent, asks findUmis for the matching subscribed identifiers,
 * and adds duration, CPU duration or duration without suspension to each, chosen by the
 * identifier's metric key. findUmis filters the looked-up identifiers by source group and
 * agent/host, and it can subscribe a new agent-bound copy of a dynamic-config measure. The query
 * fields are reused across calls, and each call overwrites them. Node-level hooks and
 * analyzeExecPathEnd do nothing.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Analyzer to manage measures for PurePaths.
 */
public class RealtimePurePathAnalyzer extends RealtimeAbstractAnalyzer {

  /**
   * Reusable probe whose source group findUmis sets before comparing it against stored measures.
   */
  private Measure<MeasureConfig> queryMeasure = new Measure<MeasureConfig>();
  /**
   * Probe reference carrying agent name and host for the matchesAgentHost checks in findUmis.
   */
  private MeasureReference<MeasureConfig> queryMeasureReference = new MeasureReference<MeasureConfig>(queryMeasure);
  /**
   * Reusable identifier handed to the measure center to ask whether an agent-specific subscription
   * already exists.
   */
  private UniqueMeasureIdentifier queryUmi = null;
  private MetricGroupReference metricGroupReference = null;

  public RealtimePurePathAnalyzer(
      Aggregator timeSeriesCenter,
      SystemIdAware systemIdProvider,
      MetricGroupReference metricGroup,
      MeasureCenterInterface measureCenter) {
    super(timeSeriesCenter, systemIdProvider, "PurePaths", measureCenter); //NON-NLS
    this.metricGroupReference = metricGroup;
    // Built once with this system's id; findUmis rewrites the fields of its measure reference on
    // every lookup.
    queryUmi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), queryMeasureReference);
  }

  /**
   * Method called at start of new exec path.
   *
   * @param execPath represents new PurePath
   */
  @Override
  public void analyzeExecPathStart(RootExecPath execPath) {

    // A path without a tag agent is matched with null agent and host and the ALL_AGENT_GROUPS
    // group.
    String agentName = null;
    String agentHostName = null;
    AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
    if (execPath.getTagAgent() != null) {
      agentName = execPath.getTagAgent().getName();
      agentHostName = execPath.getTagAgent().getHostName();
      if (execPath.getTagAgent().getAgentGroup() != null) {
        sourceGroupId = execPath.getTagAgent().getAgentGroup();
      }
    }




    List<UniqueMeasureIdentifier> umis = findUmis(agentName, agentHostName, sourceGroupId);
    // With no matching identifiers the durations are never computed.
    if (umis.size() == 0) {
      return;
    }

    double exeTime = execPath.getDuration();
    double exeCpuTime = execPath.getCPUDuration();
    double plainExeTime = execPath.getDuration();
    // Only positive suspension and descheduled times are subtracted, e.g. duration 120, suspension
    // 30, descheduled 10 gives 80.
    if (execPath.getSuspensionDuration() > 0) {
      plainExeTime -= execPath.getSuspensionDuration();
    }
    if (execPath.getDescheduledDuration() > 0) {
      plainExeTime -= execPath.getDescheduledDuration();
    }
    for (UniqueMeasureIdentifier umi : umis) {
      // The guard passes when any of the three values is non-negative, so a single negative value
      // can still be added to its metric.
      if (exeTime >= 0 || exeCpuTime >= 0 || plainExeTime >= 0) {
        // The metric key id picks the value; identifiers with other metric keys receive nothing.
        if ("PurePath Duration".equals(umi.getMeasureReference()  //NON-NLS
                .getMetricKeyId())) {
          addPathMeasurement(umi, exeTime);
        } else if ("PurePath CPU Duration".equals(umi.getMeasureReference()  //NON-NLS
                .getMetricKeyId())) {
          addPathMeasurement(umi, exeCpuTime);
        } else if ("PurePath Duration w/o Suspension".equals(umi.getMeasureReference()  //NON-NLS
                .getMetricKeyId())) {
          addPathMeasurement(umi, plainExeTime);
        }
      }
    }
  }

  /**
   * Method called at end of new exec path.
   */
  @Override
  public void analyzeExecPathEnd() {

  }

  /**
   * Is intended for exotic system-specific analysis of PurePath-nodes.
   *
   * @param execPathNode node object containing measures
   * @param isExceptionViolated boolean exception reported
   * @param isLoggerViolated boolean logger reported
   */
  @Override
  public void analyzeExecPathNode(ExecPathNode execPathNode, boolean isExceptionViolated,
      boolean isLoggerViolated) {
  }

  /**
   * Returns the group given at construction; no setter exists here.
   */
  @Override
  public synchronized MetricGroupReference getSupportedMetrics() {
    return metricGroupReference;
  }

  /**
   * Get analyzer id.
   */
  @Override
  public String getAnalyzerId() {
    // analyzerId is "PurePaths", the value passed to the superclass constructor.
    return analyzerId;
  }

  /**
   * This method is the core of the real time purepath analysis for building the UMI list which is
   * needed to actually add the measurements.
   */
  private List<UniqueMeasureIdentifier> findUmis(String agentName, String hostName,
      AgentGroupReference sourceGroupId) {
    // The result starts empty, which analyzeExecPathStart treats as no work.
    List<UniqueMeasureIdentifier> umis = new ArrayList<UniqueMeasureIdentifier>(0);

    // check if some measures match the agent names
    queryMeasureReference.setAgentName(agentName);
    queryMeasureReference.setAgentHost(hostName);
    queryMeasure.setFirstSourceGroupId(sourceGroupId);

    // Agent, host and group are set on the probes above before the stored identifiers are scanned.
    List<UniqueMeasureIdentifier> localUmis = measureLookUpValues();

    for (UniqueMeasureIdentifier localUmi : localUmis) {
      // Incomplete entries are skipped rather than failing the whole lookup.
      if (localUmi == null || localUmi.getMeasureReference() == null || localUmi.getMeasureReference().getMeasure() == null) {
        continue;
      }

      MeasureReference<?> measureReference = localUmi.getMeasureReference();
      Measure<?> measure = localUmi.getMeasureReference().getMeasure();

      // The stored measure decides whether the probe's group matches.
      if (!measure.matchesSourceGroup(queryMeasure)) {
        continue;
      }

      // Dynamic measures are added only on exact agent and host match and never reach the
      // subscription branch below.
      if (measureReference.isDynamic()) {
        // a dynamic measure is only used if it exactly matches the agent and host
        if (measureReference.matchesAgentHostExact(queryMeasureReference)) {
          umis.add(localUmi);
        }
        continue;
      } else {
        String keyId = measureReference.getKeyId();

        // check the UMI directly
        queryUmi.getMeasureReference().setAgentName(agentName);
        queryUmi.getMeasureReference().setAgentHost(hostName);
        queryUmi.getMeasureReference().setKeyId(keyId);
        // The parent key id is the measure's own key id, the same value as keyId.
        queryUmi.getMeasureReference().setParentKeyId(measureReference.getKeyId());
        queryUmi.getMeasureReference().setMetricKeyId(measureReference.getMetricKeyId());
        queryUmi.getMeasureReference().setMetricGroupKeyId(measureReference.getMetricGroupKeyId());

        // A null answer means no agent-specific subscription exists yet for this agent, host and
        // key.
        if (measureCenter.isDynamicMeasureSubscribed(queryUmi) == null) {
          if (measureReference.isDynamicConfig()) {
            // clone the reference and bind the copy to this agent, host and source group
            MeasureReference<?> dynamicMeasureReference = measureReference.clone();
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
        // The static identifier is always added, so one path can yield both it and a newly
        // subscribed dynamic identifier.
        umis.add(localUmi);
      }
    }

    return umis;
  }

  /**
   * Subscribing and unsubscribing a single measure are synchronized on this analyzer, the same
   * lock as getSupportedMetrics.
   */
  @Override
  public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {
    return super.subscribeMeasure(measureReference);
  }
  @Override
  public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove) {
    super.unsubscribeMeasure(measureReference, remove);
  }
  @Override
  public void unsubscribeMeasures(boolean remove) {
    super.unsubscribeMeasures(remove);
  }

  @Override
  public boolean canAnalyzeNode(ExecPathNode node) {
    // Nodes whose path has no tag agent are rejected.
    if (node.getExecPath().getTagAgent() == null) {
      return false;
    }
    return true;
  }

  @Override
  public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
    // Every node info is accepted, so the checkNode test below never returns null.
    return true;
  }

  @Override
  public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean checkNode) {
    if (checkNode && !canAnalyzeNodeInfo(nodeInfo)) {
      return null;
    }
    ArrayList<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>(0);
    // One measure without further settings is created per metric in the group, so an empty group
    // gives an empty list.
    for (MetricReference metric : metricGroupReference.values()) {
      measures.add(new MeasureReference(new Measure(metric, null, null)));
    }
    return measures;
  }
}
