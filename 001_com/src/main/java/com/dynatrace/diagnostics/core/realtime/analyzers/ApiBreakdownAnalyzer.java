/*
 * Sums execution, CPU, sync and wait time per API and per agent for each root path and reports the
 * sums as API measures. analyzeExecPathStart clears all state and merges the precomputed
 * BasicTimes of the entry path and of each sub-path. analyzeExecPathNode then adds per-node times,
 * but only for paths without such precomputed stats, and also builds per-API root values.
 * analyzeExecPathEnd reports every agent's ApiStats, stores the root API values on the root path
 * and resets. Report uses rtaConfig matching when the "api" auto-subscription is enabled and
 * measure lookup otherwise. The per-path fields are shared across these calls, so start must come
 * before the node calls, and end must come last.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.analyzers.shared.RealtimeUtils;
import com.dynatrace.diagnostics.core.realtime.measures.ApiMeasure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.server.shared.rta.MeasureAutoSubscription;
import com.dynatrace.diagnostics.server.shared.rta.RTAConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.BasicTimes;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.purepath.MeasureInterface;
import com.dynatrace.diagnostics.types.purepath.MetricReferenceInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.core.datacenter.shared.PathAPIValue;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPath;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;
import com.dynatrace.diagnostics.util.collections.New;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ApiBreakdownAnalyzer extends MeasureAnalyzerBase<ApiMeasure> {
  /**
   * Registers under "api" a filter that enables auto-subscription only for the metric group id
   * "API Breakdown". analyzeExecPathEnd checks this registration to choose between
   * reportApiMeasure and reportApiMeasureForLookup.
   */
  private static final MeasureAutoSubscription.AutoSubscriptionRegistration API_SUBSCRIPTION = MeasureAutoSubscription.register("api", new MeasureAutoSubscription.AutoSubscriptionRegistration.AutoSubscriptionFilter() {
   @Override
   public boolean isEnabledFor(String applicationId, String metricGroupId) {
    return "API Breakdown".equals(metricGroupId);
   }
  }, true);
  /**
   * Maps agent key to API name to the summed stats of the current root path. collectApiStats and
   * analyzeExecPathNode fill it, analyzeExecPathEnd reports it, and reset empties it.
   */
  private final Map<String, Map<String, ApiStats>> apiStatsByAgent = New.HashMap();
  /**
   * These four fields cache the exec path, agent map, API and stats touched by the previous node,
   * so consecutive nodes of the same path and API skip map lookups. reset clears all four
   * together.
   */
  private ProcessibleExecPath currentPath = null;
  private Map<String, ApiStats> currentAgentStats = null;
  private String currentApi = null;
  private ApiStats currentStats = null;
  /**
   * Maps API name to the value merged by RealtimeUtils.updatePathApiValues over the processed
   * nodes; it is copied onto the root path at the end.
   */
  private final Map<String, PathAPIValue> rootApiValues = New.HashMap(10);
  private final RTAConfig rtaConfig;

  public ApiBreakdownAnalyzer(MetricGroupContext ac) {
    super(ac, "API Breakdown", new ApiMeasure());
    rtaConfig = ac.getRtaConfig();
  }

  @Override
  public boolean analyzeExecPathStart(ProcessibleRootExecPath rootPath) {
   // Clearing first also sets currentPath to null, which forces analyzeExecPathNode to fetch the
   // agent map again for the first node.
   reset();
   super.analyzeExecPathStart(rootPath);
   // Paths that carry precomputed BasicTimes are merged here. analyzeExecPathNode later skips
   // nodes of those paths, so their times are not counted twice.
   collectApiStats(rootPath.getEntryPath());
   for (ProcessibleExecPath subPath : (Collection<ProcessibleExecPath>) (Collection) rootPath.getSubPaths())
    collectApiStats(subPath);
   return (true);
  }

  /**
   * Merges a path's precomputed per-API times into the map of its tag agent; it does nothing when
   * the path has no such array. Agent name, host, application and source group are set only when
   * an API is first seen for that agent. For example, two paths of one agent reporting exec 4 and
   * then 6 for the same API end in one ApiStats with execTime 10.
   */
  public void collectApiStats(ProcessibleExecPath path) {
   BasicTimes[] btArr = path.getApiStats();
   if (btArr != null) {
    AgentRecord agent = path.getTagAgent();
    String agentKey = agent.getAgentKey();
    // Paths of the same agent share one inner map, keyed by getAgentKey.
    currentAgentStats = apiStatsByAgent.get(agentKey);
    if (currentAgentStats == null) {
     currentAgentStats = New.HashMap();
     apiStatsByAgent.put(agentKey, currentAgentStats);
    }

    for (BasicTimes basicTimes : btArr) {
     ApiStats as = currentAgentStats.get(basicTimes.api);
     if (as == null) {
      as = new ApiStats(basicTimes.api, basicTimes.exec, basicTimes.cpu, basicTimes.sync, basicTimes.wait);
      as.setApplicationName(ApplicationNameBeautifier.getApplicationName(path));
      as.setAgentName(agent.getName());
      as.setAgentHost(agent.getHostName());
      as.setSourceGroupId(agent.getSourceGroupId());
      currentAgentStats.put(basicTimes.api, as);
     } else {
      as.updateTimes(basicTimes.exec, basicTimes.cpu, basicTimes.sync, basicTimes.wait);
     }
    }
   }
  }

  private void reset() {
   apiStatsByAgent.clear();
   currentPath = null;
   currentAgentStats = null;
   currentApi = null;
   currentStats = null;
   rootApiValues.clear();
  }

  @Override
  public void analyzeExecPathEnd() {
   ApiStats as = null;
   // Each ApiStats of each agent is reported once per root path. The registration is checked for
   // every entry.
   for (Iterator<Map<String, ApiStats>> it = apiStatsByAgent.values().iterator(); it.hasNext(); ) {
    Map<String, ApiStats> agentMap = it.next();
    for (Iterator<ApiStats> asIt = agentMap.values().iterator(); asIt.hasNext(); ) {
     as = asIt.next();
     if (as != null) {
      if (MeasureAutoSubscription.isEnabledFor(API_SUBSCRIPTION)) {
       reportApiMeasure(as);
      } else {
       reportApiMeasureForLookup(as);
      }
     }
    }
   }

   // Only analyzeExecPathNode sets currentPath, so root API values are written only when at least
   // one node was processed. Values already present on the root path are never overwritten.
   if (currentPath != null && currentPath.getRootPath().getRootAPIValues() == null) {
    Collection<PathAPIValue> apiValues = rootApiValues.values();
    currentPath.getRootPath().setRootAPIValues(apiValues.toArray(new PathAPIValue[apiValues.size()]));
   }
   // Resetting after reporting keeps this path's stats out of the next root path.
   reset();
   super.analyzeExecPathEnd();
  }

  @Override
  public void analyzeExecPathNode(ProcessibleExecPathNode node) {
    // Nodes of paths that carried precomputed API stats were already counted by collectApiStats.
    if ((node.getExecPath().getApiStats()) != null) return;
    String api = null;
    try {
      // If the API cannot be resolved, the failure is logged at FINE and the node is skipped like
      // one without an API.
      api = node.getMostSignificantApi();
    } catch (Exception e) {
      if (logger.isLoggable(Level.FINE))
        logger.log(Level.FINE, "unable to get api - " + e.getMessage());
    }
    if (api == null)
      return ;
    // Negative cached times are clamped to 0. updateTimes ignores non-positive values, so such
    // times add nothing.
    double exeTime = Math.max(node.getCachedExeTime(), 0.0D);
    double exeCPUTime = Math.max(node.getCachedExeCPUTime(), 0.0D);
    double syncTime = Math.max(node.getCachedSyncTime(), 0.0D);
    double waitTime = Math.max(node.getCachedWaitTime(), 0.0D);
    // On a new exec path, the agent map is fetched or created and the API cache is dropped,
    // because the cached stats belong to the previous path's agent.
    if (currentPath != node.getExecPath())
    {
      currentPath = node.getExecPath();

      String agentKey = currentPath.getTagAgent().getAgentKey();
      currentAgentStats = (Map)apiStatsByAgent.get(agentKey);
      if (currentAgentStats == null) {
        currentAgentStats = New.HashMap();
        apiStatsByAgent.put(agentKey, currentAgentStats);
      }

      currentApi = null;
      currentStats = null;
    }
    // The agent map is consulted only when the API changes; a run of nodes with the same API
    // reuses the cached stats.
    if ((currentApi == null) || (!currentApi.equals(api)))
    {
      currentStats = currentAgentStats.get(api);
      currentApi = api;

      // A new ApiStats already holds this node's times from its constructor, so the method returns
      // before updateTimes to avoid adding them twice.
      if (currentStats == null) {
        currentStats = new ApiStats(api, exeTime, exeCPUTime, syncTime, waitTime);
        AgentRecord agentForACM = currentPath.getTagAgent();
        AgentGroupReference agRef = agentForACM.getSourceGroupId();
        currentStats.setAgentName(agentForACM.getName());
        currentStats.setAgentHost(agentForACM.getHostName());
        String appName = ApplicationNameBeautifier.getApplicationName(node.getExecPath());
        currentStats.setApplicationName(appName);
        currentStats.setSourceGroupId(agRef);
        currentAgentStats.put(api, currentStats);

        updateRootApiValues(node, api);

        return;
      }
    }

    // Reached for a repeated API, or when the API changed to stats that already exist. For
    // example, with nodes A, B, A on one path, the third node finds A's stats in the map and adds
    // to them.
    if (currentStats != null) {
      currentStats.updateTimes(exeTime, exeCPUTime, syncTime, waitTime);
    }
    updateRootApiValues(node, api);
  }

  /**
   * Link and heap nodes count toward ApiStats but not toward the root API values. The raw cached
   * execution time, not the clamped one, is passed on together with the node's API strings.
   */
  private void updateRootApiValues(ExecPathNodeInterface node, String api)
  {
    if (node.isLinkNode() || node.isHeapNode()) return;
    RealtimeUtils.updatePathApiValues(rootApiValues, node.getCachedExeTime(), api, node.getApiStrings());
  }

  /**
   * Fills the shared queryMeasure with this entry's API, source group and application. It then
   * adds a tagged measurement for each configured API measure from rtaConfig whose source group
   * matches.
   */
  private final void reportApiMeasure(ApiStats as)
  {
   queryMeasure.setApi(as.getApi());
   queryMeasure.setFirstSourceGroupIdUnSynced(as.getSourceGroupId());
   queryMeasure.setFirstSourceApplicationUnSynced(as.getApplicationName());

   //only measures whose source group matches this agent's source group
   Iterator<? extends UniqueMeasureIdentifierInterface> umiIt = rtaConfig.findMatchingApiMeasures(as.getApi()).iterator();
   while (umiIt.hasNext()) {
    UniqueMeasureIdentifierInterface umi = umiIt.next();
    MeasureInterface allAgentsMckMeasure = umi.getMeasure();
    MeasureInterface thisAgentMeasure = queryMeasure;
    if (allAgentsMckMeasure.matchesSourceGroupOnly(thisAgentMeasure)) {
     addMeasurementWithTags(umi, as, as.getAgentName(), as.getAgentHost(), as.getApplicationName());
    }
   }
  }

  /**
   * Picks one of the four summed times by the measure's metric key id; a measure with any other
   * metric key gets no value.
   */
  private void addMeasurementWithTags(UniqueMeasureIdentifierInterface umi, ApiStats as, String agentName, String agentHost, String application) {
   if (umi.getMeasureReference().getMetricKeyId().equals("Execution Time")) {
    addPathMeasurement(umi, as.getExecTime(), application, agentName, agentHost);
   } else if (umi.getMeasureReference().getMetricKeyId().equals("Execution CPU Time")) {
    addPathMeasurement(umi, as.getCpuTime(), application, agentName, agentHost);
   } else if (umi.getMeasureReference().getMetricKeyId().equals("Sync Time")) {
    addPathMeasurement(umi, as.getSyncTime(), application, agentName, agentHost);
   } else if (umi.getMeasureReference().getMetricKeyId().equals("Wait Time")) {
    addPathMeasurement(umi, as.getWaitTime(), application, agentName, agentHost);
   }
  }

  /**
   * Looks up measures for this entry's agent, host and application, and feeds each found measure
   * of type ApiMeasure that passes the configuration checks. A dynamic measure needs an exact
   * match with the query reference. A non-dynamic measure with dynamic configuration also gets a
   * dynamic child, either reused from the measure center or cloned and subscribed, and the child
   * receives the value when it matches the query.
   */
  private final void reportApiMeasureForLookup(ApiStats as)
  {
   queryMeasureReference.setAgentName(as.getAgentName());
   queryMeasureReference.setAgentHost(as.getAgentHost());
   queryMeasureReference.setApplication(as.getApplicationName());
   
   queryMeasure.setApi(as.getApi());
   queryMeasure.setFirstSourceGroupIdUnSynced(as.getSourceGroupId());
   queryMeasure.setFirstSourceApplicationUnSynced(as.getApplicationName());

   List<UniqueMeasureIdentifierInterface> measures = measureLookUpValues(queryMeasureReference);
   int len = measures.size();
   UniqueMeasureIdentifierInterface umiFound = null;
   MeasureReferenceInterface cmRef = null;

   for (int i = 0; i < len; i++) {
    umiFound = measures.get(i);
    if (umiFound == null) {
     continue;
    }
    cmRef = umiFound.getMeasureReference();
    if (cmRef == null) {
     continue;
    }
    MeasureInterface dm = cmRef.getMeasure();
    //check type of found measure
    if ((dm == null) || (dm.getMeasureType() == null) || 
     (!(dm.getMeasureType().equals(MeasureType.ApiMeasure)))) {
     // A found measure of any other type is only logged and gets no value.
     log.severe("Tried to cast " + cmRef.getDisplayName(31) + " to an ApiMeasure but was not successful");
    } else {

     boolean isDynamicConfig = cmRef.isDynamic();
     // Writes this entry's agent, source group, host and application into the query reference
     // before the mismatch and match checks read it.
     setDynamicProperties(cmRef, queryMeasureReference, as.agentName, as.sourceGroupId, as.agentHost, as.applicationName);
     if (skipByConfigMismatch(isDynamicConfig, cmRef, queryMeasure)) continue;

     if (isDynamicConfig) {
      if (!(cmRef.matchesExact(queryMeasureReference, false))) {
       continue;
      }
      //game is on, let's add the measurement
      addMeasurement2(umiFound, as);
     } else {
      if (cmRef.isDynamicConfig())
      {
      String metricKey = cmRef.getKeyId();
      // queryUmi gets the keys of the configured measure, so the subscription checks can find a
      // dynamic child created earlier.
      queryUmi.getMeasureReference().setKeyId(metricKey);
      queryUmi.getMeasureReference().setParentKeyId(cmRef.getParentKeyId());
      queryUmi.getMeasureReference().setMetricKeyId(cmRef.getMetricKeyId());
      queryUmi.getMeasureReference().setMetricGroupKeyId(cmRef.getMetricGroupKeyId());
      //check if we've already subscribed dynamically for the measure
      if (!isDynamicMeasureSubscribed(queryUmi.getMeasureReference())) {
      UniqueMeasureIdentifierInterface umi = measureCenter.isDynamicMeasureSubscribed(queryUmi);
      if (umi == null)
      {
       //clone the measureReference and add agent info
       MeasureReferenceInterface cmClone = cmRef.cloneForNewDynamicMeasure();
       cmClone.setParentRef(cmRef);
       cmClone.setKeyId(metricKey);
       setDynamicProperties(cmRef, cmClone, as.getAgentName(), as.getSourceGroupId(), as.getAgentHost(), as.getApplicationName());
       cmClone.getMeasure().setFirstSourceGroupIdUnSynced(as.getSourceGroupId());

       UniqueMeasureIdentifierInterface umiClone = subscribeMeasure(cmClone, true);
       if (cmClone.matches(queryMeasureReference, false)) {
        //game is on, let's add the measurement
        addMeasurement2(umiClone, as);
       }
      } else {
       //subscribe this analyzer to the already subscribed dynamic measure
       subscribeMeasure(umi);
       //check if the subscribed measure matches the query measure
       if (umi.getMeasureReference().matches(queryMeasureReference, false)) {
        //game is on, let's add the measurement
        addMeasurement2(umi, as);
       }
      }
      }
      }

      // The configured non-dynamic measure itself is always fed, in addition to any dynamic child.
      addMeasurement2(umiFound, as);
     }
    }
   }
  }

  /**
   * Uses the same metric key dispatch as addMeasurementWithTags, but passes no agent or
   * application tags.
   */
  private void addMeasurement2(UniqueMeasureIdentifierInterface umi, ApiStats as) {
   if (umi.getMeasureReference().getMetricKeyId().equals("Execution Time")) {
    addPathMeasurement(umi, as.getExecTime());
   } else if (umi.getMeasureReference().getMetricKeyId().equals("Execution CPU Time")) {
    addPathMeasurement(umi, as.getCpuTime());
   } else if (umi.getMeasureReference().getMetricKeyId().equals("Sync Time")) {
    addPathMeasurement(umi, as.getSyncTime());
   } else if (umi.getMeasureReference().getMetricKeyId().equals("Wait Time")) {
    addPathMeasurement(umi, as.getWaitTime());
   }
  }

  @Override
  public boolean canAnalyzeNodeInfo(NodeInfoInterface node) {
   // Always false, so getDefaultMeasuresForNodeInfo returns null whenever mandatory is true.
   return false;
  }

  /**
   * Builds one ApiMeasure per metric of the group for the node's most significant API. Each is
   * named by the metric key id, a space and the API; for example, metric "Sync Time" and API "X"
   * give "Sync Time X".
   */
  @Override
  public Collection<MeasureReferenceInterface<?>> getDefaultMeasuresForNodeInfo(NodeInfoInterface node, boolean mandatory)
  {
   if ((mandatory) && (!(canAnalyzeNodeInfo(node))))
   {
    return null;
   }

   String name = null;
   Iterator<MetricReferenceInterface> mIt = ((Collection<MetricReferenceInterface>) (Collection) metricGroupReference.values()).iterator();
   List<MeasureReferenceInterface<?>> mList = new ArrayList(0);
   while (mIt.hasNext()) {
    MetricReferenceInterface mRef = mIt.next();
    String api = node.getMostSignificantApi();
    name = mRef.getKeyId() + " " + api;
    MeasureInterface m = new ApiMeasure(mRef, api);
    mList.add(new MeasureReference(name, m));
   }
   return mList;
  }

  /**
   * Holds running totals of the four times for one API on one agent, plus the agent and
   * application data used to tag or match measurements.
   */
  private static final class ApiStats
  {
   private final String api;
   private double execTime = 0D, cpuTime = 0D, syncTime = 0D, waitTime = 0D;
   private String agentName = null;
   private String agentHost = null;
   private String applicationName = null;
   private AgentGroupReference sourceGroupId = null;

   public final double getCpuTime() { return cpuTime; }

   public final double getExecTime() { return execTime; }


   public ApiStats(String api, double execTime, double cpuTime, double syncTime, double waitTime) {
    this.api = api;
    // Totals start at zero and pass through the same rule as later updates, so a negative initial
    // time leaves its total at 0.
    updateTimes(execTime, cpuTime, syncTime, waitTime);
   }

   /**
    * Times are summed, and only positive values are added. For example, exec 5, then 3,
    * then 0 leaves execTime at 8.
    */
   public void updateTimes(double execTime, double cpuTime, double syncTime, double waitTime) {
    if (execTime > 0.0D) {
     this.execTime += execTime;
    }

    if (cpuTime > 0.0D) {
     this.cpuTime += cpuTime;
    }

    if (syncTime > 0.0D) {
     this.syncTime += syncTime;
    }

    if (waitTime > 0.0D) {
     this.waitTime += waitTime;
    }
   }
   public String getApplicationName() {
    return applicationName;
   }

   public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
   }

   public final String getApi()
   {
    return api;
   }

   public final String getAgentName()
   {
    return agentName;
   }

   public final String getAgentHost()
   {
    return agentHost;
   }

   public final void setAgentName(String agentName)
   {
    this.agentName = agentName;
   }

   public final void setAgentHost(String agentHost)
   {
    this.agentHost = agentHost;
   }

   public final AgentGroupReference getSourceGroupId()
   {
    return sourceGroupId;
   }

   public final void setSourceGroupId(AgentGroupReference sourceGroupId) {
    this.sourceGroupId = sourceGroupId;
   }

   public final double getSyncTime() {
    return syncTime;
   }

   public final double getWaitTime() {
    return waitTime;
   }
  }
}
