/*
 * Turns execution-path nodes that carry a RemotingNodeAttachment into measurements for subscribed
 * method measures. For each node that passes canAnalyzeNode, analyzeExecPathNode copies the agent,
 * host, agent group, class, method and argument types into reusable query objects. findUmis then
 * collects the matching identifiers, and subscribes a per-agent dynamic copy when a dynamically
 * configured measure has none yet. The metric key of each measure picks which attachment value,
 * the node's total time or a count of one gets recorded. analyzeExecPathStart clears a per-path
 * flag so that entry-point measures are recorded for only one node per path.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.RemotingNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MethodMeasure;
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
 * Analyzer for remoting measures.
 */
public class RealtimeRemotingAnalyzer extends RealtimeAbstractAnalyzer {
    /**
     * Reusable probe measure; findUmis overwrites its class, method, argument types and source
     * group for every node, and it is the argument used to filter candidates by source group.
     */
    private MethodMeasure queryMeasure = new MethodMeasure();
    /**
     * Wraps queryMeasure; its agent name and host are rewritten per node and used to match dynamic
     * measures against the current agent.
     */
    private MeasureReference<MeasureConfig> queryMeasureReference = new MeasureReference<MeasureConfig>(queryMeasure);
    /**
     * Built once in the constructor; findUmis rewrites its keys for each candidate to ask the
     * measure center whether a dynamic measure for this agent already exists.
     */
    private UniqueMeasureIdentifier queryUmi = null;
    /**
     * Returned by getSupportedMetrics and iterated by getDefaultMeasuresForNodeInfo to build one
     * default measure per metric.
     */
    private MetricGroupReference metricGroupReference = null;
    /*
     * Additional flag to indicate that measures utilizing the method 'entry point' have been analyzed.
     * An entry point makes only sense once in a Business transaction.
     */
	boolean isEntryPointAnalyzed = false;

    public RealtimeRemotingAnalyzer(Aggregator timeSeriesCenter, SystemIdAware applicationProvider,
            MetricGroupReference metricGroup,  MeasureCenterInterface measureCenter) {
        super(timeSeriesCenter, applicationProvider, "Remoting", measureCenter);
        this.metricGroupReference = metricGroup;
        // Uses the inherited systemIdProvider, so it runs after the super constructor call.
        queryUmi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), queryMeasureReference);
    }

    @Override
    public void analyzeExecPathStart(RootExecPath execPath) {
        // Reset at each path start so that the first node with matching measures in the new path
        // can record entry-point measures again.
        isEntryPointAnalyzed = false;		
    }

    @Override
    public void analyzeExecPathEnd() {
        // nothing to do
    }

    @Override
    public void analyzeExecPathNode(ExecPathNode execPathNode, boolean isExceptionViolated, boolean isLoggerViolated) {
        // Rejects nodes without a remoting attachment, meta method or tag agent, or with
        // objectsSent of -1; this is what lets the code below use the attachment and agent without
        // null checks.
        if (!canAnalyzeNode(execPathNode)) {
            return;
        }

        AgentRecord agentRecord = execPathNode.getExecPath().getTagAgent();
        String agentName = agentRecord.getName();
        String hostName = agentRecord.getHostName();
        // Agents without a group are matched as belonging to all agent groups.
        AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
        if (agentRecord.getAgentGroup() != null) {
            sourceGroupId = agentRecord.getAgentGroup();
        }
        String className = execPathNode.getMetaMethod().getClassName();
        String methodName = execPathNode.getMetaMethod().getName();
        String[] argumentTypes = execPathNode.getMetaMethod().getArgumentTypeStrings();
        
        RemotingNodeAttachment remotingNodeAttachment =
                execPathNode.getFirstNodeAttachmentOfClass(RemotingNodeAttachment.class);
        
        // An empty result returns before the flag is set, so a later node in the same path can
        // still record entry-point measures.
        List<UniqueMeasureIdentifier> umis = findUmis(agentName, hostName, className, methodName, argumentTypes, sourceGroupId);
        if (umis.size() == 0) {
            return;
        }

        for (UniqueMeasureIdentifier umi : umis) {
            // Identifiers whose reference holds no measure are skipped rather than recorded.
            MethodMeasure methodMeasure = (MethodMeasure)umi.getMeasureReference().getMeasure();
            if (methodMeasure == null) {
                continue;
            }
            // Process entry point measures only once!
            if(methodMeasure.getUsedMethod() == Measure.UsedMethod.entryPoint && isEntryPointAnalyzed) {
            	continue;
            }
            // The metric key picks exactly one attachment counter, for example key "Bytes
            // Received" records getBytesReceived(); keys that match none of these fall through to
            // the time and count checks below.
            if ("Bytes Sent".equals(methodMeasure.getMetricReference().getKeyId())) {
                addPathMeasurement(umi, remotingNodeAttachment.getBytesSent());
            }
            else if ("Bytes Received".equals(methodMeasure.getMetricReference().getKeyId())) {
                addPathMeasurement(umi, remotingNodeAttachment.getBytesReceived());
            }
            else if ("Objects Sent".equals(methodMeasure.getMetricReference().getKeyId())) {
                addPathMeasurement(umi, remotingNodeAttachment.getObjectsSent());
            }
            else if ("Objects Received".equals(methodMeasure.getMetricReference().getKeyId())) {
                addPathMeasurement(umi, remotingNodeAttachment.getObjectsReceived());
            }
            else if ("Serialized Objects".equals(methodMeasure.getMetricReference().getKeyId())) {
                addPathMeasurement(umi, remotingNodeAttachment.getSerializedObjects());
            }
            else if ("Deserialized Objects".equals(methodMeasure.getMetricReference().getKeyId())) {
                addPathMeasurement(umi, remotingNodeAttachment.getDeserializedObjects());
            }
            else if ("Serialization Time".equals(methodMeasure.getMetricReference().getKeyId())) {
                addPathMeasurement(umi, remotingNodeAttachment.getSerializationTime());
            }
            else if ("Deserialization Time".equals(methodMeasure.getMetricReference().getKeyId())) {
                addPathMeasurement(umi, remotingNodeAttachment.getDeserializationTime());
            }
            
            
            // A negative total time is not recorded, and time is only recorded for measures keyed
            // "Time".
            double time = execPathNode.getTotalTime();
            if (time >= 0) {
                if ("Time".equals(methodMeasure.getMetricReference().getKeyId())) {
                    addPathMeasurement(umi, time);
                }
            }
            if("Count".equals(methodMeasure.getMetricReference().getKeyId())) {
                // Each matching node contributes 1.0, so three matching nodes in the interval
                // yield a count of 3.
                addPathMeasurement(umi, 1.0);
            }
        }
        // set flag AFTER for loop as measure could be two times in list (normal + dynamic)
        isEntryPointAnalyzed = true;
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
     * Finds the umis, possibly including an umi for the case of a dynamic measure, because now dynamic is subscribed.
     */
    private List<UniqueMeasureIdentifier> findUmis(String agentName, String hostName, String className, String methodName,
            String[] argumentTypes, AgentGroupReference sourceGroupId) {
        List<UniqueMeasureIdentifier> umis = new ArrayList<UniqueMeasureIdentifier>(0);
        // The same query objects are overwritten on every call instead of being created per node.
        queryMeasureReference.setAgentName(agentName);
        queryMeasureReference.setAgentHost(hostName);
        queryMeasure.setClassName(className);

        queryMeasure.setMethodName(methodName);
        queryMeasure.setArgumentTypes(argumentTypes);
        queryMeasure.setFirstSourceGroupId(sourceGroupId);
        
        List<UniqueMeasureIdentifier> localUmis = measureLookUpValues();
        for (UniqueMeasureIdentifier localUmi : localUmis) {
            // Looked-up entries may be null or lack a reference or measure; such entries are
            // skipped rather than failing the lookup.
            if (localUmi == null) {
                continue;
            }
            if (localUmi.getMeasureReference() == null) {
                continue;
            }
            if (localUmi.getMeasureReference().getMeasure() == null) {
                continue;
            }
            MeasureReference<?> measureReference = localUmi.getMeasureReference();
			MethodMeasure measure = (MethodMeasure)localUmi.getMeasureReference().getMeasure();
			// Drops measures whose source group does not match the node's agent group set just
			// above.
			if(!measure.matchesSourceGroup(queryMeasure)) {
				continue;
			}
            // Obtain dynamic measure
            if(measureReference.isDynamic()) {
                // An existing dynamic measure counts only when its agent and host match exactly,
                // and it never spawns a further dynamic copy.
                if(measureReference.matchesAgentHostExact(queryMeasureReference)) {
                    umis.add(localUmi);
                }
                // ignore forward to regular measures
                continue;
            }
            String keyId = measureReference.getKeyId();

            // Points the shared query identifier at this agent and host, with both key and parent
            // key set to the regular measure's key, to check for an existing dynamic subscription.
            queryUmi.getMeasureReference().setAgentName(agentName);
            queryUmi.getMeasureReference().setAgentHost(hostName);
            queryUmi.getMeasureReference().setKeyId(keyId);
            queryUmi.getMeasureReference().setParentKeyId(measureReference.getKeyId());
            queryUmi.getMeasureReference().setMetricKeyId(measureReference.getMetricKeyId());
            queryUmi.getMeasureReference().setMetricGroupKeyId(measureReference.getMetricGroupKeyId());
            // A dynamic copy is created only if none is subscribed yet and the regular measure is
            // configured as dynamic.
            if (measureCenter.isDynamicMeasureSubscribed(queryUmi) == null && measureReference.isDynamicConfig()) {
                // The clone is reset to runtime id 0, made non-aggregated and chartable, and bound
                // to this agent, host and group before it is subscribed.
                MeasureReference<?> dynamicMeasureReference = measureReference.clone();
                dynamicMeasureReference.setRuntimeId(0);
                dynamicMeasureReference.setKeyId(keyId);
                dynamicMeasureReference.getMeasure().setAggregated(false);
                dynamicMeasureReference.getMeasure().setChartable(true);
                dynamicMeasureReference.setAgentName(agentName);
                dynamicMeasureReference.setAgentHost(hostName);
                dynamicMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);

                UniqueMeasureIdentifier dynamicUmi = subscribeMeasure(dynamicMeasureReference);
                // Dynamic measures are matched using wildcards, so
                // a dynamic can really be a wildcard match => compare "myAgent" and "*"
                if(dynamicMeasureReference.matchesAgentHost(queryMeasureReference)) {
                    umis.add(dynamicUmi);
                }
            }
            // The regular identifier is always added, so a dynamically configured measure can
            // appear twice, once regular and once dynamic, which is why the entry-point flag is
            // set only after the loop.
            umis.add(localUmi);
        }
        return umis;
    }

    @Override
    public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {
        // Only measures whose class is exactly MethodMeasure are accepted; a subclass fails the
        // getClass comparison and gets a warning and a null result.
        Measure<?> measure = (Measure<?>)measureReference.getDataObjectReadOnly();
        if (measure == null) {
            return null;
        }
        if (measure.getClass() != MethodMeasure.class) {
            localLog.warning("not an remoting measure: " + measure);
            return null;
        }
        return super.subscribeMeasure(measureReference);
    }

    @Override
    public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove) {
        // Mirrors subscribeMeasure but ignores null or non-MethodMeasure data silently, without
        // logging.
        Measure<?> measure = (Measure<?>)measureReference.getDataObjectReadOnly();
        if (measure == null) {
            return;
        }
        if (measure.getClass() != MethodMeasure.class) {
            return;
        }
        super.unsubscribeMeasure(measureReference, remove);
    }

    @Override
    public boolean canAnalyzeNode(ExecPathNode node) {
        RemotingNodeAttachment nodeAttachment = node
                .getFirstNodeAttachmentOfClass(RemotingNodeAttachment.class);
        if (nodeAttachment == null) {
            return false;
        }
        if (node.getMetaMethod() == null) {
            return false;
        }
        if (node.getExecPath().getTagAgent() == null) {
            return false;
        }
        // check for known source
        if (nodeAttachment.getObjectsSent() == -1) {
            return false;
        }
        return true;
    }
    
    @Override
    public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
        // Checks only that the attachment exists; unlike canAnalyzeNode it does not inspect the
        // meta method, agent or objectsSent.
        if (nodeInfo.getNodeAttachmentByClass(RemotingNodeAttachment.class) == null) {
            return false;
        }
        return true;
    }
    
    @Override
    public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean checkNode) {
        // With checkNode false the attachment check is skipped; when the check fails the result is
        // null, not an empty collection.
        if (checkNode) {
            if (!canAnalyzeNodeInfo(nodeInfo)) {
                return null;
            }
        }
        MeasureMethodInfo measureMethodInfo = parseMethodNameString(nodeInfo
                .getMethodName());

        ArrayList<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>(0);
        // Builds one MethodMeasure per metric in the group, all sharing the node's class, method
        // and argument types; a group of 10 metrics yields 10 references.
        for (MetricReference metric : metricGroupReference.values()) {
        	String[] arguments = measureMethodInfo.getArgumentTypes();        
        	// A fresh argument list is built on each iteration, so no two measures share a list;
        	// null argument types give an empty list.
        	ArrayList<MethodMeasure.ArgumentType> argumentTypes = new ArrayList<MethodMeasure.ArgumentType>();
        	if(arguments != null) {
	        	for(String element : arguments) {
	        		argumentTypes.add(new MethodMeasure.ArgumentType(element));
	        	}
        	}
        	
            measures.add(new MeasureReference<MethodMeasure>(
                                                new MethodMeasure(
                                                                      metric,
                                                                      nodeInfo.getClassName(),
                                                                      measureMethodInfo.getMethodName(), argumentTypes))
                            );
        }
        return measures;
    }
    
	@Override
	public void unsubscribeMeasures(boolean remove) {
		// Only delegates to the superclass; subscriptions made through this analyzer are released
		// by the inherited logic.
		super.unsubscribeMeasures(remove);
	}
}
