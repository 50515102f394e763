package com.dynatrace.diagnostics.core.realtime.analyzers;

import com.dynatrace.diagnostics.core.realtime.measures.PathBasedMeasure;
import com.dynatrace.diagnostics.global.AgentGroupReference;
import com.dynatrace.diagnostics.global.AgentRecord;
import com.dynatrace.diagnostics.global.ClientServerConstants;
import com.dynatrace.diagnostics.global.MeasureConfig;
import com.dynatrace.diagnostics.types.measure.MeasureReferenceInterface;
import com.dynatrace.diagnostics.types.measure.UniqueMeasureIdentifierInterface;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.types.purepath.nodeattachment.AttachmentType;
import com.dynatrace.diagnostics.types.purepath.util.ApplicationNameBeautifier;

import java.util.List;

/**
 * Common base class for all realtime analyzers that analyze something that is unique to a monitored agent
 */
public abstract class AgentMeasureAnalyzer<T extends PathBasedMeasure<MeasureConfig>> extends MeasureAnalyzerBase<T> {
	/**
	 * Holds the measureLookUpValues result for cachedAgentId and is reused while consecutive nodes
	 * come from the same agent. Dynamic child UMIs subscribed in findUmis are appended to it.
	 */
	private List<UniqueMeasureIdentifierInterface> lookupCache = null;
	private final AttachmentType<?> attachmentType;
	private int cachedAgentId = 0;
	
	protected AgentMeasureAnalyzer(MetricGroupContext metricGroupContext, String analyzerId, T queryMeasure, AttachmentType<?> attachmentType) {
		super(metricGroupContext, analyzerId, queryMeasure);
		this.attachmentType = attachmentType;
	}
	
	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath rootExecPath) {
		super.analyzeExecPathStart(rootExecPath);
		// Reset at the start of every exec path, so a new path does not reuse the previous path's
		// agent id together with its lookup list.
		cachedAgentId = 0;
		return true;
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode node) {
		if (!canAnalyzeNode(node)) {
			return;
		}

		AgentRecord agent = node.getExecPath().getTagAgent();
		String agentName = agent.getName();
		String agentHost = agent.getHostName();
		String application = ApplicationNameBeautifier.getApplicationName(node.getExecPath());
		// Agents without a group are queried under ALL_AGENT_GROUPS, so the group passed on is
		// never null.
		AgentGroupReference agentGroup = ClientServerConstants.ALL_AGENT_GROUPS;
		if (agent.getAgentGroup() != null) {
			agentGroup = agent.getAgentGroup();
		}
		
		// A subclass may return SKIP here to skip the node; findUmis checks this by identity.
		Object analyzerInfo = getAnalyzerInfo(node);
		
		findUmis(agent.getId(), agentName, agentHost, application, agentGroup, analyzerInfo, node);
	}

	/**
	 * Analyzer info marker: when passed to
	 * {@link #findUmis(int, String, String, String, AgentGroupReference, Object, ProcessibleExecPathNode)}
	 * the node is skipped.
	 */
	public static final Object SKIP = new Object();
	
	/**
	 * Retrieve any type of analyzer-specific information you need in your implementation of 
	 * initQueryMeasure(), umiMatch()
	 * 
	 * @param node   the execpath node
	 *  
	 * @return  arbitrary analyzer-specific object or null
	 */
	abstract protected Object getAnalyzerInfo(ProcessibleExecPathNode node);

	/**
	 * This method is called at the start of {@link #findUmis(int, String, String, String, AgentGroupReference, Object, ProcessibleExecPathNode)}.
	 * Use it to initialize the member 'queryMeasure' with the data contained in your own analyzer-info object.
	 * @param analyzerInfo should be the same object that is returned by {@link #getAnalyzerInfo(ProcessibleExecPathNode)}
	 */
	abstract protected void initQueryMeasure(Object analyzerInfo);

	/**
	 * This method is called for every potentially matching UMI. You can now add your own filter logic
	 * to find out if the UMI is an exact match or not. If yes, add them it to the correct bookings.
	 * Important: The final matching/filtering must be performed by yourself !!
	 * @param potentialUmi a potentially matching UMI
	 * @param analyzerInfo should be the same object that is returned by {@link #getAnalyzerInfo(ProcessibleExecPathNode)}
	 * @param execPathNode the exec path node of the measure to book (e.g. to get the timings from the exec path node)
	 */
	abstract protected void umiMatch(UniqueMeasureIdentifierInterface potentialUmi, Object analyzerInfo, ProcessibleExecPathNode execPathNode);

	/**
	 * Looks up the measures for the given agent and application, subscribes dynamic child measures
	 * where needed and passes every candidate to {@link #umiMatch(UniqueMeasureIdentifierInterface, Object, ProcessibleExecPathNode)}.
	 * The lookup result is cached per agent id.
	 */
	protected void findUmis(int agentId, String agentName, String agentHost, String application, AgentGroupReference agentGroup, Object analyzerInfo, ProcessibleExecPathNode execPathNode) {
		// Identity check: only the SKIP instance itself stops processing. No measure is looked up,
		// subscribed or booked.
		if (analyzerInfo == SKIP) {
			return;
		}
		
		// Runs before the agent, host, application and group are set, so those fields always
		// reflect the current node whatever the subclass sets.
		initQueryMeasure(analyzerInfo);
		//refine query
		queryMeasureReference.setAgentName(agentName);
		queryMeasureReference.setAgentHost(agentHost);
		queryMeasureReference.setApplication(application);
		queryMeasure.setFirstSourceGroupIdUnSynced(agentGroup);
		queryMeasure.setFirstSourceApplicationUnSynced(application);

		// The lookup only runs again when the agent id changes. Otherwise the cached list is
		// reused, including dynamic UMIs added on earlier nodes.
		if (lookupCache == null || cachedAgentId != agentId) {
			lookupCache = measureLookUpValues(queryMeasureReference);
			cachedAgentId = agentId;
		}

		// The size is read once, so UMIs appended to lookupCache inside this loop are not visited
		// in this call. They are seen on the next node of the same agent.
		int cacheLength = lookupCache.size();
		for (int i = 0; i < cacheLength; i++) {
			UniqueMeasureIdentifierInterface umi = lookupCache.get(i);
			// test is just for the safety - just incase something was wrong with measure when it was created
			if (umi == null || umi.getMeasureReference() == null || umi.getMeasureReference().getMeasure() == null) //safety
				continue;

			MeasureReferenceInterface<?> mt = umi.getMeasureReference();
			// Dynamic (prototype) measures are only booked on an exact match with the refined
			// query.
			boolean isPrototypeMeasure = mt.isDynamic();
			
			/*	set any dynamics in ref this way, in case match check based on dyn's
			 */
			setDynamicProperties(mt, queryMeasureReference, agentName, agentGroup, agentHost, application);
			
			if (skipByConfigMismatch(isPrototypeMeasure, mt, queryMeasure)) {
				continue;
			}

			if (isPrototypeMeasure) {
				if (mt.matchesExact(queryMeasureReference, false)) {
					umiMatch(umi, analyzerInfo, execPathNode);
				}
			} else {
				/**
				 * For dynamic configurations a child instance of the measure
				 * may need to be created and subscribed
				 */
				if (mt.isDynamicConfig()) {
					/* dont add all dynamic queries aka default dynamic queries
					 * in the subscription list but add a specific one to the
					 * list if child*/
					String keyId = mt.getKeyId();

					// Copies this measure's keys onto the query reference, so the subscription
					// check and the similar-UMI lookup target this configuration's child.
					queryMeasureReference.setKeyId(keyId);
					queryMeasureReference.setParentKeyId(mt.getParentKeyId());
					queryMeasureReference.setMetricKeyId(mt.getMetricKeyId());
					queryMeasureReference.setMetricGroupKeyId(mt.getMetricGroupKeyId());

					// If the child is already subscribed, nothing is created here, but the static
					// measure is still matched below.
					boolean dynamicSubscribed = isDynamicMeasureSubscribed(queryMeasureReference);

					if (!dynamicSubscribed) {
						/*
						 * Check if similar umi exists. If
						 * not, @subscribeMeasure will create a brand new dynamic measure and return
						 * the umi (@see {@link RealtimeAbstractAnalyzer#subscribeMeasure}
						 */

						UniqueMeasureIdentifierInterface similarDynamicSubscribedMeasure = measureCenter.isDynamicMeasureSubscribed(queryUmi);

						// No similar measure exists, so a child of mt is cloned with mt's key id
						// and the current agent's dynamic properties, then subscribed.
						if (similarDynamicSubscribedMeasure == null) {
							MeasureReferenceInterface<?> newMeasureReference = mt.cloneForNewDynamicMeasure();
							newMeasureReference.setParentRef(mt);
							newMeasureReference.setKeyId(keyId);

							setDynamicProperties(mt, newMeasureReference, agentName, agentGroup, agentHost, application);
							newMeasureReference.getMeasure().setFirstSourceGroupIdUnSynced(agentGroup);
							UniqueMeasureIdentifierInterface dynamicUmi = subscribeMeasure(newMeasureReference, true);
							// contains() keeps the cached list free of duplicates. When the cache
							// is disabled, the new UMI is not kept.
							if (!isAnalyzerMeasureLookupCacheDisabled() && !lookupCache.contains(dynamicUmi)) {
								lookupCache.add(dynamicUmi);
							}

							// The new child is booked only if it matches the query, which here
							// uses matches rather than matchesExact.
							if (newMeasureReference.matches(queryMeasureReference, false)) {
								umiMatch(dynamicUmi, analyzerInfo, execPathNode);
							}
						} else {
							// With the cache disabled, the similar measure is neither resubscribed
							// nor cached, but it can still be booked below.
							if (!isAnalyzerMeasureLookupCacheDisabled()) {
								subscribeMeasure(similarDynamicSubscribedMeasure);

								if (!lookupCache.contains(similarDynamicSubscribedMeasure)) {
									lookupCache.add(similarDynamicSubscribedMeasure);
								}
							}

							if (similarDynamicSubscribedMeasure.getMeasureReference().matches(queryMeasureReference, false)) {
								umiMatch(similarDynamicSubscribedMeasure, analyzerInfo, execPathNode);
							}
						}
					}
				}
				// The static measure is always passed on, whether or not a dynamic child was
				// handled. umiMatch must do the final filtering.
				umiMatch(umi, analyzerInfo, execPathNode);
			}
		}
	}

	/**
	 * Decide if we're able to analyze the node or not.
	 * The node needs a tag agent and an attachment of this analyzer's attachment type.
	 * @param node
	 * @return
	 */
	protected final boolean canAnalyzeNode(ProcessibleExecPathNode node) {
		if (node.getExecPath().getTagAgent() == null) {
			return false;
		}
		return (node.getFirstNodeAttachment(attachmentType) != null);
	}
	
	@Override
	public boolean canAnalyzeNodeInfo(NodeInfoInterface nodeInfo) {
		return (nodeInfo.getFirstNodeAttachment(attachmentType) != null);
	}
}
