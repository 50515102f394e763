/*
 * Reports the number of connected agents for this system's availability measures whenever an agent
 * connection event arrives. subscribeMeasure and unsubscribeMeasure keep a private set of
 * subscribed availability measures for the current system id, and handleEvent walks a copy of that
 * set. A non-dynamic measure gets the sum of connected agents over its source agent groups, plus
 * tagged per-key measurements when it has dynamic configuration. A dynamic measure gets the count
 * for its own key from the group of all agents. handleEvent, subscribeMeasure and
 * unsubscribeMeasure are synchronized on the analyzer.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.util.modern.DebugFlagUtils.DebugFlag;
import com.dynatrace.diagnostics.util.modern.DebugFlagUtils;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ReHashableFactory;
import com.dynatrace.diagnostics.core.datacenter.events.AgentConnectionEventRecord;
import com.dynatrace.diagnostics.core.datacenter.events.AgentGroupSizeInfo;
import com.dynatrace.diagnostics.core.datacenter.events.EventRecord;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.DeltaGeneratorSupport;
import com.dynatrace.diagnostics.core.realtime.analyzers.shared.MeasureKey;
import com.dynatrace.diagnostics.core.realtime.incidentengine.IncidentRuleEngineInterface;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.AgentState;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.MetricGroupReferenceInterface;
import com.dynatrace.diagnostics.util.LogUtil;
import com.dynatrace.diagnostics.util.modern.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

class AvailabilityAnalyzer extends StatisticalMeasureAnalyzer
{
    /**
     * Metric group reference taken from the context; its key id decides which measures this
     * analyzer accepts.
     */
    private MetricGroupReferenceInterface supportedMetrics = null;
    
    /**
     * Holds the subscribed availability measures of this system id, including dynamic children.
     * handleEvent and the private cache check read it.
     */
    private final Set<UniqueMeasureIdentifier> localMeasureCache = ReHashableFactory.createReHashSet(null);
    /**
     * Shared counter for LogUtil's throttled warning about a null agent record.
     */
    private final AtomicLong throttleCounter = new AtomicLong(0);
    private static final String SKIP_PRIVATE_CACHE_LOOKUP_FLAG = "com.dynatrace.diagnostics.rta.availabilityanalyzer.dynamicmeasure.skipprivatecachelookup";

    /**
     * Matches a measure only when a system id has been set, its metric group equals the
     * availability metric group from MetricGroupFactory, and it belongs to that system id. With no
     * system id set, nothing matches.
     */
    private static class AvailabilityMeasureFilter implements Predicate<UniqueMeasureIdentifier> 
    {
        private String systemId = null;
        private MetricGroupReferenceInterface metricGroup = null;
        
        public AvailabilityMeasureFilter() 
        {
            // filter by availability metric type
            this.systemId = null;
            metricGroup = MetricGroupFactory.instance().createAvailabilityMetricGroup();
        }

        public boolean matches(UniqueMeasureIdentifier x)
        {
            if (this.systemId == null) return false;
            
            boolean match = true;
            if (!(x.getMeasure().getMetricReference().getMetricGroupReference()).equals(metricGroup)) {
                match = false;
            } else if (!x.getSystemId().equals(systemId)) {
                match = false;
            }
            return match;
        }

        public void setSystemId(String systemId) 
        {
            this.systemId = systemId;
        }
        
        @Override
        public boolean eval(UniqueMeasureIdentifier o)
        {
          return matches(o);
        }
    }

    public AvailabilityAnalyzer(MetricGroupContext ac, IncidentRuleEngineInterface rtEngine, DeltaGeneratorSupport deltaSupport)
    {
        super(ac, rtEngine, deltaSupport);
        supportedMetrics = ac.getMetricGroupReference();
    }

    @Override
    protected synchronized void handleEvent(EventRecord event)
    {
        // Every measurement made for one event uses the event's RTA timestamp.
        final long timestamp = event.getTimestampForRta();
        Class<?> resolvedClass = event.getClass();
        // Only events of exactly this class are handled; other events, subclasses included, are
        // ignored.
        if (resolvedClass == AgentConnectionEventRecord.class)
        {
            AgentConnectionEventRecord ace = (AgentConnectionEventRecord)event;          
            // Connection info is keyed by system id and then by agent group; only this analyzer's
            // system is read.
            Map<AgentGroupReference, AgentGroupSizeInfo> mapOfGroups = ace.getConnectionsPerAgentGroup().get(systemIdProvider.getSystemId());
            
            // Iterating a copy keeps the loop independent of changes to localMeasureCache made
            // while the event is handled.
            final List<UniqueMeasureIdentifier> measures = new ArrayList(localMeasureCache);
            /*
             * No connection info for this system: all non-dynamic measures are set to 0.
             */
            if (mapOfGroups == null)
            {
                for (UniqueMeasureIdentifier measure : measures)
                {
                    final MeasureReferenceInterface mRef = measure.getMeasureReference();
                    if (!mRef.isDynamic()) addMeasurement(0.0, mRef, null, null, measure, timestamp);
                }
                return;
            }
            
            for (UniqueMeasureIdentifier measure : measures)
            {
                final MeasureReferenceInterface mRef = measure.getMeasureReference();
                
                // only availability measures are registered. no need to check metric group explicitly
                Map<MeasureKey, List<AgentRecord>> agentGroupSizesOfAll = agentsByKey(mRef,  mapOfGroups.get(ClientServerConstants.ALL_AGENT_GROUPS));

                // The .NET metric counts only connected agents of technology type 2; every other
                // metric counts any connected agent.
                boolean isDotNetAgent = "Connected .net Agents".equals(mRef.getMetricKeyId());

                if (!mRef.isDynamic())
                {
                    final Set<AgentGroupReference> srcGroupsRefs = mRef.getMeasure().getSourceGroupReferences();
                    
                    // Sums connected agents over each source group present in the event; a group
                    // missing from the event adds nothing. For example, groups with 3 and 2
                    // connected agents give 5, and the sum is recorded even when it is 0.
                    int connectedAgentsCount = 0;
                    Map<MeasureKey, List<AgentRecord>> endResults = new HashMap<>();
                    for (AgentGroupReference srcGroupRef : srcGroupsRefs)
                    { 
                        AgentGroupSizeInfo groupSizes = mapOfGroups.get(srcGroupRef);
                        if (groupSizes == null) continue;
                        
                        Map<MeasureKey, List<AgentRecord>> agentGroupSizes = agentsByKey(mRef, groupSizes);
                        for (List<AgentRecord> singleGroup : agentGroupSizes.values())
                        {
                            connectedAgentsCount += isDotNetAgent ? countConnectedDotNetAgents(singleGroup) : countConnectedAgents(singleGroup);
                        }
                        //collect agents for all groups
                        endResults.putAll(agentGroupSizes);
                    }
                    
                    addMeasurement(connectedAgentsCount, mRef, null, null, measure, timestamp);
                    
                    // With dynamic configuration, each measure key of the collected groups gets
                    // its own measurement, tagged with the key's tags and the key's first agent.
                    // Keys with an empty list, or whose dynamic measure is already in the cache or
                    // measure center, are skipped. When a key appears in several groups, putAll
                    // keeps the list of the group handled last.
                    if (mRef.isDynamicConfig())
                    {
                        for (Map.Entry<MeasureKey, List<AgentRecord>> n : endResults.entrySet())
                        {
                            // only add measurement with tags if not handled above
                            if (n.getKey() == null || n.getValue() == null || n.getValue().isEmpty()) continue;
                            if (isDynamicMeasureInCacheOrMeasureCenter(mRef, n.getKey(), n.getValue().get(0))) continue;
                            List<AgentRecord> agentRecordList = n.getValue();
                            int agentCount = 0;
                            Map<String,Object> tags = null;
                            AgentRecord connectedAgent = null;
                        
                            agentCount = isDotNetAgent ? countConnectedDotNetAgents(agentRecordList) : countConnectedAgents(agentRecordList);
                            tags = n.getKey().getTags();
                            connectedAgent = agentRecordList.get(0);
                            if (connectedAgent != null) {
                                addMeasurement(agentCount, mRef, connectedAgent, tags, null, timestamp);
                            } else {
                                LogUtil.logThrottledErrorMessage(log, Level.WARNING, throttleCounter, "Availability measure " + mRef.getKeyId() + " has null agentRecord");
                            }
                        }
                    }
                }
                else
                {
                    // A dynamic measure reads only its own key from the group of all agents.
                    // Unlike a non-dynamic measure, a count of 0 is not recorded.
                    queryMeasureKey.fromMeasureReference(mRef);
                    List<AgentRecord> agentsOfKey = agentGroupSizesOfAll.get(queryMeasureKey);
                    int connectedAgentsCount = isDotNetAgent ? countConnectedDotNetAgents(agentsOfKey) : countConnectedAgents(agentsOfKey);
                    if (connectedAgentsCount > 0)
                        addMeasurement(connectedAgentsCount, mRef, null, null, measure, timestamp);
                }
            }
        }
    }
    
    /**
     * Debug flag, false by default; when set, the private cache lookup always reports a miss.
     */
    final static DebugFlag skipPrivateCacheFlag = DebugFlagUtils.getBooleanFlag(SKIP_PRIVATE_CACHE_LOOKUP_FLAG, false);

    @Override
    protected boolean isDynamicMeasureInAnalyzerPrivatCache(UniqueMeasureIdentifier measure, final MeasureReferenceInterface<?> subscribedSampler, MeasureKey key, AgentRecord agentRecord)
    {
        if (skipPrivateCacheFlag.getValue()) return false;
        return localMeasureCache.contains(measure);
    }
    
    /**
     * The measure reference is not used; the result is simply the group's agents keyed by measure
     * key.
     */
    private Map<MeasureKey, List<AgentRecord>> agentsByKey(final MeasureReferenceInterface<?> subscribedSampler, final AgentGroupSizeInfo agGroupSizeInfo)
    {
        return agGroupSizeInfo.getAgentsInGroup();
    }
    
    /**
     * A null list counts as 0; an agent counts when its state is non-null and connected.
     */
    private int countConnectedAgents(List<AgentRecord> agentRecordList)
    {
        int connectedAgentsCount = 0;
        if (agentRecordList != null)
        {
            for (AgentRecord agentRecord : agentRecordList)
            {
                connectedAgentsCount += agentRecord.getAgentState() != null && agentRecord.getAgentState().isConnected() ? 1 : 0;
            }
        }
        return connectedAgentsCount;
    }

    private int countConnectedDotNetAgents(List<AgentRecord> agentRecordList)
    {
        int connectedAgentsCount = 0;
        if (agentRecordList != null)
        {
            for (AgentRecord agentRecord : agentRecordList)
            {
                AgentState state = agentRecord.getAgentState();
                // technology type 2 is .NET
                if (state != null && state.isConnected() && agentRecord.getTechnologyType() == 2)
                    ++connectedAgentsCount;
            }
        }
        return connectedAgentsCount;
    }
    
    @Override
    public MetricGroupReferenceInterface getSupportedMetrics()
    {
        return supportedMetrics;
    }

    @Override
    protected boolean isMeasureSupported(MeasureReferenceInterface<?> mRef)
    {
        // A measure is supported when its metric group key id equals the key id of this analyzer's
        // metric group.
        return supportedMetrics.getKeyId().equals(mRef.getMetricGroupKeyId());
    }
    
    @Override
    public synchronized UniqueMeasureIdentifierInterface subscribeMeasure(MeasureReferenceInterface<?> mRef, boolean forceSubscribe)
    {
        // Unsupported measures are neither cached nor subscribed, and the call returns null.
        if (isMeasureSupported(mRef))
        {
            addMeasureToLocalCache(mRef);
            return super.subscribeMeasure(mRef, forceSubscribe);
        }
        else return null;
    }
    
    @Override
    protected void addMeasureToLocalCache(MeasureReferenceInterface<?> mRef)
    {
        // Only a measure that passes AvailabilityMeasureFilter for the current system id enters
        // the cache. subscribeMeasure still passes every supported measure to super.
        UniqueMeasureIdentifier umi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), mRef);
        
        AvailabilityMeasureFilter filter = new AvailabilityMeasureFilter();
        filter.setSystemId(systemIdProvider.getSystemId());

        if (filter.matches(umi))
            localMeasureCache.add(umi);
    }
    
    @Override
    public synchronized void unsubscribeMeasure(MeasureReferenceInterface<?> mRef)
    {
      if (isMeasureSupported(mRef))
      {
        UniqueMeasureIdentifier uniqueIdent = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), mRef);

        AvailabilityMeasureFilter filter = new AvailabilityMeasureFilter();
        filter.setSystemId(systemIdProvider.getSystemId());

        if (filter.matches(uniqueIdent)) localMeasureCache.remove(uniqueIdent);
        // Removing a measure with dynamic configuration also drops its cached dynamic children. A
        // child is one whose parent key id equals this key id and whose metric and metric group
        // key ids are the same. A copy is iterated because entries are removed during the loop.
        if (mRef.isDynamicConfig())
        {
          ArrayList<UniqueMeasureIdentifier> cachedCopy = new ArrayList(localMeasureCache);
          MeasureReferenceInterface cachedMeasure;
          for (UniqueMeasureIdentifier umi : cachedCopy)
          {
            if (umi != null)
            {
              cachedMeasure = umi.getMeasureReference();

              if (cachedMeasure == null) continue;
              if (cachedMeasure.isDynamic() && mRef.getKeyId().equals(cachedMeasure.getParentKeyId()) && mRef.getMetricKeyId().equals(cachedMeasure.getMetricKeyId()) && mRef.getMetricGroupKeyId().equals(cachedMeasure.getMetricGroupKeyId()))
              {
                localMeasureCache.remove(umi);
              }
            }
          }
        }
        // super is called only for supported measures, as in subscribeMeasure.
        super.unsubscribeMeasure(mRef);
      }
    }
}
