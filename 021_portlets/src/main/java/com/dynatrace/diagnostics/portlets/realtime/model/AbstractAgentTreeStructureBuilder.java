/*
 * Groups agent instances for the tree views. build counts how many filtered AgentInfo objects
 * share each agent key. Subclasses call super.build first, then use that count and the shared
 * aggregation node to nest duplicate instances. Both maps are cleared at the start of every build.
 */
package com.dynatrace.diagnostics.portlets.realtime.model;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AbstractAgentTreeStructureBuilder<T> extends
		AbstractTreeStructureBuilder<Object> {

	private Map<String, AtomicInteger> agentInstanceCount = new HashMap<String, AtomicInteger>();
	/**
	 * Keyed by the same string as the count map, so all instances of one key land under the node
	 * created first.
	 */
	private Map<Object, TreeNodeInterface> agentCompositeNodeMap = new HashMap<Object, TreeNodeInterface>();


	@Override
	public void build(Collection<Object> all,
			Collection<Object> filtered, TreeNodeInterface root,
			TreeNodeFactory<Object> treeNodeFactory) {
		agentCompositeNodeMap.clear();
		agentInstanceCount.clear();

		for (Object object : filtered) {
			// Objects that are not AgentInfo are left out of the count.
			if (object instanceof AgentInfo) {
				AgentInfo agentInfo = (AgentInfo) object;
				String agentName = createAgentInstanceCountMapKey(agentInfo);
				// count the number of agent instances for this agent
				AtomicInteger counter = agentInstanceCount.get(agentName);
				if (counter == null) {
					// first instance
					counter = new AtomicInteger(0);
					agentInstanceCount.put(agentName, counter);
				}
				counter.incrementAndGet();
			}
		}
	}


	/**
	 * With collector info, the key also includes the collector's instance name, so the same host
	 * and agent name under two collectors count separately.
	 */
	private String createAgentInstanceCountMapKey(AgentInfo agentInfo) {
		CollectorInfo collectorInfo = agentInfo.getCollectorInfo();
		if (collectorInfo == null) {
			return agentInfo.getHost() + '@' + agentInfo.getName();
		}
		return collectorInfo.getInstanceName() + '@' + agentInfo.getHost() + 64 + agentInfo.getName();
	}

	/**
	 * Yields 0 for a key not seen in the last build.
	 */
	protected int getNrOfAgentInstances(AgentInfo agentInfo) {
		AtomicInteger counter = agentInstanceCount.get(createAgentInstanceCountMapKey(agentInfo));
		if (counter == null) {
			return 0;
		}
		
		return counter.intValue();
	}

	/**
	 * Creates the node under the given parent on the first request and adds the agent to its
	 * record on every call. For example, two instances of one key give one node whose record holds
	 * both. Collector info is read without a null check, so callers pass only agents that have it.
	 */
	protected TreeNodeInterface getAgentAggregationNode(AgentInfo agentInfo,
			TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
		String key = createAgentInstanceCountMapKey(agentInfo);
		TreeNodeInterface agentCompositeNode = agentCompositeNodeMap.get(key);
		
		if (agentCompositeNode == null) {
			agentCompositeNode = treeNodeFactory.createNode(new AgentAggregationRecord(agentInfo.getName(), agentInfo.getHost(), agentInfo.getCollectorInfo().getCollectorId(), agentInfo.getCollectorInfo().getInstanceName()));
			root.addChild(agentCompositeNode);
			agentCompositeNodeMap.put(key, agentCompositeNode);
		}

		((AgentAggregationRecord) agentCompositeNode.getData()).addAgentInstance(agentInfo);
		
		return agentCompositeNode;
	}

}
