/*
 * Turns web service calls in execution paths into measurements. For each node with a
 * WebserviceCallNodeAttachment and a tag agent, analyzeExecPathNode writes the node's agent, host,
 * endpoint, operation and agent group into a reusable query measure, and findUmis matches that
 * query against the analyzer's lookup values. It then adds one value to each matching measure,
 * chosen by the measure's metric key. While matching, findUmis may subscribe a per-agent clone of
 * a dynamically configured measure. The query objects are fields that each lookup overwrites, so
 * they are shared across calls.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.aggregators.Aggregator;
import com.dynatrace.diagnostics.core.common.SystemIdAware;
import com.dynatrace.diagnostics.core.common.UniqueMeasureIdentifier;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.WebserviceCallNodeAttachment;
import com.dynatrace.diagnostics.core.realtime.measures.Measure;
import com.dynatrace.diagnostics.core.realtime.measures.MeasureReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupReference;
import com.dynatrace.diagnostics.core.realtime.measures.MetricReference;
import com.dynatrace.diagnostics.core.realtime.measures.WebServiceMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.server.interfaces.MeasureCenterInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * Analyzes the web services of an {@link ExecPathNode}.
 * 
 */
public class RealtimeWebServiceAnalyzer extends RealtimeAbstractAnalyzer {
	/**
	 * Query template reused for every node; findUmis overwrites its endpoint, operation and source
	 * group before matching.
	 */
	private WebServiceMeasure queryMeasure = new WebServiceMeasure();
	private MeasureReference<MeasureConfig> queryMeasureReference = new MeasureReference<MeasureConfig>(queryMeasure);
	/**
	 * Set in the constructor from the system id. findUmis rewrites its reference's agent, host and
	 * key fields to ask the measure center whether a per-agent instance is already subscribed.
	 */
	private UniqueMeasureIdentifier queryUmi = null;
	
	private MetricGroupReference metricGroupReference = null;
	
	
	/**
	 * Constructs a new RealtimeWebServiceAnalyzer.
	 * 
	 * @param timeSeriesCenter	- time series center the analyzer uses
	 * @param systemIdProvider	- system id provider
	 * @param metricGroup	- metric group
	 * @param measureCenter	- measure center
	 */
	public RealtimeWebServiceAnalyzer(Aggregator timeSeriesCenter,
			SystemIdAware systemIdProvider, MetricGroupReference metricGroup, MeasureCenterInterface measureCenter) {
		super(timeSeriesCenter, systemIdProvider, "Web Services", measureCenter);
		this.metricGroupReference = metricGroup;
		this.queryUmi = new UniqueMeasureIdentifier(systemIdProvider.getSystemId(), queryMeasureReference);
	}

	@Override
	public void analyzeExecPathStart(RootExecPath execPath) {
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAnalyzer#analyzeExecPathEnd()
	 */
	@Override
	public void analyzeExecPathEnd() {
	}
	
	@Override
	public void analyzeExecPathNode(ExecPathNode execPathNode, boolean isExceptionViolated, boolean isLoggerViolated) {
		// This guard guarantees the attachment and tag agent exist, so the dereferences below do
		// not hit null.
		if (!canAnalyzeNode(execPathNode)) return;

		AgentRecord agentRecord = execPathNode.getExecPath().getTagAgent();
		String agentName = agentRecord.getName();
		String hostName = agentRecord.getHostName();
		// Agents without a group fall back to ALL_AGENT_GROUPS, so source-group matching always
		// has a value to compare.
		AgentGroupReference sourceGroupId = ClientServerConstants.ALL_AGENT_GROUPS;
		if ( agentRecord.getAgentGroup() != null )
			sourceGroupId = agentRecord.getAgentGroup();
		
		WebserviceCallNodeAttachment webserviceCallNodeAttachment = execPathNode.getFirstNodeAttachmentOfClass(WebserviceCallNodeAttachment.class);
        double exeTime = execPathNode.getTotalTime();
        
        
        // An empty result ends processing of this node without recording anything.
        List<UniqueMeasureIdentifier> umis = findUmis(agentName, hostName, webserviceCallNodeAttachment.getEndpoint(), webserviceCallNodeAttachment.getOperationName(), sourceGroupId);
        if (umis.size() == 0) return; // no matching measure found...
        
		for (UniqueMeasureIdentifier umi : umis) {
			// The metric key picks the value. Time adds the node's total time, but only when it is
			// non-negative. Count adds 1 per call. Bytes Received adds response bytes and Bytes
			// Sent adds request bytes. Any other key is skipped. For example, a call lasting 12.5
			// adds 12.5 to a Time measure and 1 to a Count measure.
			if ((exeTime >= 0) && ("Time".equals(umi.getMeasureReference().getMetricKeyId())) ) {
				addPathMeasurement(umi, exeTime);
			}else if (("Count".equals(umi.getMeasureReference().getMetricKeyId())) ) {
					addPathMeasurement(umi, 1);
			}else if(("Bytes Received".equals(umi.getMeasureReference().getMetricKeyId())) ){
				addPathMeasurement(umi, webserviceCallNodeAttachment.getBytesResponse());
			}else if(("Bytes Sent".equals(umi.getMeasureReference().getMetricKeyId())) ){
				addPathMeasurement(umi, webserviceCallNodeAttachment.getBytesRequest());
			}
		}
	}
		
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.core.realtime.analyzers.RealtimeAnalyzer#getSupportedMetrics()
	 */
	@Override
	public synchronized MetricGroupReference getSupportedMetrics() {
		return metricGroupReference;
	}

	@Override
	public String getAnalyzerId() {
		return this.analyzerId;
	}

	/**
	 * Collects the measures that apply to one call. Dynamic instances count only on an exact agent
	 * and host match. Other measures always count, and they may first spawn a subscribed per-agent
	 * clone.
	 */
	private List<UniqueMeasureIdentifier> findUmis(String agentName, String hostName, String endPoint, String operationName, AgentGroupReference sourceGroupId) {
		List<UniqueMeasureIdentifier> umis = new ArrayList<UniqueMeasureIdentifier>(0);
		
		// check if we have a match, if we have then we are done.
		// there are three kinds of measures in the look up table here:
		//    1) agent specific broadcast measures (including all agents)
		//    2) agent local dynamic measures
		//    3) dynamically instantiated measures - one for each single agent
		// now we check if we have a match in the look up value...
		
		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(hostName);
		queryMeasure.setEndPoint(endPoint);
		queryMeasure.setOperationName(operationName);
		queryMeasure.setFirstSourceGroupId(sourceGroupId);

		List<UniqueMeasureIdentifier> localUmis = measureLookUpValues();
		for (UniqueMeasureIdentifier localUmi : localUmis) {
			// Incomplete lookup entries are skipped rather than failing the whole node.
			if ((localUmi == null) || (localUmi.getMeasureReference() == null) || (localUmi.getMeasureReference().getMeasure() == null)) continue;
			
			MeasureReference<?> webServiceMeasureReference = localUmi.getMeasureReference();
			// The cast relies on lookup entries being WebServiceMeasure instances;
			// subscribeMeasure below refuses any other class.
			WebServiceMeasure webServiceMeasure = (WebServiceMeasure)localUmi.getMeasureReference().getMeasure();
			
			// Measures bound to a different agent group are ignored.
			if (!webServiceMeasure.matchesSourceGroup(queryMeasure)) continue;
			
			// Per-agent instances are never cloned again; they only need an exact agent and host
			// match.
			if (webServiceMeasureReference.isDynamic()) {
				if (webServiceMeasureReference.matchesAgentHostExact(queryMeasureReference)) umis.add(localUmi);
				continue;
			}
			
			// The query gets this agent and the template's keys, so the subscription check looks
			// for this agent's own instance of the template.
			String keyId = webServiceMeasureReference.getKeyId();
			queryUmi.getMeasureReference().setAgentName(agentName);
			queryUmi.getMeasureReference().setAgentHost(hostName);
			queryUmi.getMeasureReference().setKeyId(keyId);
			queryUmi.getMeasureReference().setParentKeyId(webServiceMeasureReference.getKeyId());
			queryUmi.getMeasureReference().setMetricKeyId(webServiceMeasureReference.getMetricKeyId());
			queryUmi.getMeasureReference().setMetricGroupKeyId(webServiceMeasureReference.getMetricGroupKeyId());
			// When no instance exists yet and the template is dynamically configured, this clones
			// it for the agent. The clone gets runtime id 0 and the template's key, is not
			// aggregated but chartable, and carries the agent name, host and source group.
			if (measureCenter.isDynamicMeasureSubscribed(queryUmi) == null && webServiceMeasureReference.isDynamicConfig()) {
				MeasureReference<?> dynamicMeasureReference = webServiceMeasureReference.clone();
				dynamicMeasureReference.setRuntimeId(0);
				dynamicMeasureReference.setKeyId(keyId);
				dynamicMeasureReference.getMeasure().setAggregated(false);
				dynamicMeasureReference.getMeasure().setChartable(true);
				dynamicMeasureReference.setAgentName(agentName);
				dynamicMeasureReference.setAgentHost(hostName);
				dynamicMeasureReference.getMeasure().setFirstSourceGroupId(sourceGroupId);

				UniqueMeasureIdentifier dynamicUmi = subscribeMeasure(dynamicMeasureReference);
				// The newly subscribed clone counts for this call only if its agent and host match
				// the query.
				if (dynamicMeasureReference.matchesAgentHost(queryMeasureReference)) {
					umis.add(dynamicUmi);
				}
			}
			
			// The template itself is added whether or not a clone was created.
			umis.add(localUmi);
		}
		
		return umis;

	}

	@Override
	public synchronized UniqueMeasureIdentifier subscribeMeasure(MeasureReference<?> measureReference) {
		// A reference with no data object cannot be subscribed and yields null.
		Measure<?> measure = (Measure<?>)measureReference.getDataObjectReadOnly();
		if (measure == null) return null;
		
		// This is an exact class comparison, so subclasses of WebServiceMeasure are also refused,
		// with a warning.
		if ( measure.getClass() != WebServiceMeasure.class ) {
			localLog.warning("not a web service measure: " + measure);
			return null;
		}

		return super.subscribeMeasure(measureReference);
	}
	
	@Override
	public synchronized void unsubscribeMeasure(MeasureReference<?> measureReference, boolean remove) {
		Measure<?> measure = (Measure<?>)measureReference.getDataObjectReadOnly();
		if (measure == null) return;
		
		// Other measure classes are ignored silently, unlike subscribe, which logs them.
		if ( measure.getClass() != WebServiceMeasure.class )
			return;

		super.unsubscribeMeasure(measureReference, remove);
	}

	@Override
	public boolean canAnalyzeNode(ExecPathNode node) {
		// Both checks guard analyzeExecPathNode, which reads the attachment and the tag agent
		// without further null checks.
		if (node.getFirstNodeAttachmentOfClass(WebserviceCallNodeAttachment.class) == null)
			return false;
		if (node.getExecPath().getTagAgent() == null)
			return false;
		return true;
	}
	

	@Override
	public boolean canAnalyzeNodeInfo(NodeInfo nodeInfo) {
		// Static node info is judged only by its attachment, because it has no execution path or
		// tag agent to inspect.
		if (nodeInfo.getNodeAttachmentByClass(WebserviceCallNodeAttachment.class) == null)
			return false;
		return true;
	}
	
	@Override
	public Collection<MeasureReference<?>> getDefaultMeasuresForNodeInfo(NodeInfo nodeInfo, boolean checkNode) {
		// With checkNode false, the caller must ensure the node carries a
		// WebserviceCallNodeAttachment.
		if (checkNode && !canAnalyzeNodeInfo(nodeInfo))
			return null;
		
		WebserviceCallNodeAttachment nodeAttachment = nodeInfo.getNodeAttachmentByClass(WebserviceCallNodeAttachment.class);
		
		ArrayList<MeasureReference<?>> measures = new ArrayList<MeasureReference<?>>(0);
		// Yields one default measure per metric in the supported group, each bound to the node's
		// endpoint and operation; for example, four metrics give four measures.
		for (MetricReference metric : metricGroupReference.values())
			measures.add(new MeasureReference(new WebServiceMeasure(metric, nodeAttachment.getEndpoint(), nodeAttachment.getOperationName())));
	
		return measures;
	}

	@Override
	public void unsubscribeMeasures(boolean remove) {
		super.unsubscribeMeasures(remove);
	}
}
