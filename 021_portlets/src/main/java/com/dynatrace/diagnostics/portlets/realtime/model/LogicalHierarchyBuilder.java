/*
 * Builds a logical tree of agents: the root, then one node per system profile, then one per agent
 * group, then the agents. Several instances of one agent key are nested under an aggregation node
 * inside their group. Agents without a group id go under a single Unassigned Agents node at the
 * root. Nodes are created lazily and cached until the next build clears them; build must call
 * super.build first so the instance counts exist.
 */
package com.dynatrace.diagnostics.portlets.realtime.model;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class LogicalHierarchyBuilder extends AbstractAgentTreeStructureBuilder<Object> {


	/**
	 * The columns that should be hidden in case this builder is active.
	 */
	private static final int[] COLUMNS_TO_HIDE = new int[] { 5, 3 };
	/**
	 * Holds profile nodes keyed by profile name and group nodes keyed by group id in one map.
	 */
	private Map<Object, TreeNodeInterface> hierarchyNodeMap = new HashMap<Object, TreeNodeInterface>();
	/**
	 * Created on demand during build and reset at its end, so each build gets its own node.
	 */
	private TreeNodeInterface unassignedAgentsNode;

	@Override
	public void build(Collection<Object> all,
			Collection<Object> filtered, 
			TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
		super.build(all, filtered, root, treeNodeFactory);
		hierarchyNodeMap.clear();
		
		for (Object record : filtered) {
			AgentInfo agentInfo = (AgentInfo) record;
			int nrOfInstances = getNrOfAgentInstances(agentInfo);
			TreeNodeInterface agentNode;
			TreeNodeInterface nodeToAddChildTo;
			// Aggregation needs both more than one instance and collector info, which
			// getAgentAggregationNode reads; otherwise the agent becomes a plain row in its group.
			if (nrOfInstances > 1 && agentInfo.getCollectorInfo() != null) {
				agentNode = treeNodeFactory.createNode(agentInfo);
				nodeToAddChildTo = getAgentAggregationNode(agentInfo, getGroupNode(agentInfo, root, treeNodeFactory), treeNodeFactory);
			} else {
				agentNode = treeNodeFactory.createNode(new AgentWithMeasurementsRecord(agentInfo));
				nodeToAddChildTo = getGroupNode(agentInfo, root, treeNodeFactory);
			}
			nodeToAddChildTo.addChild(agentNode);
		}
		unassignedAgentsNode = null;
	}

	public int[] getColumnIndicesToHide() {
		return COLUMNS_TO_HIDE;
	}



	/**
	 * Returns the node that collects all agents without an agent group,
	 * creating it on first use.
	 */
	private TreeNodeInterface getUnassignedAgentsNode(TreeNodeInterface root,
			TreeNodeFactory<Object> treeNodeFactory) {
		if (unassignedAgentsNode == null) {
			unassignedAgentsNode = treeNodeFactory.createNode(new SystemProfileRecord("Unassigned Agents")); //$NON-NLS-1$
			root.addChild(unassignedAgentsNode);
		}
		return unassignedAgentsNode;
	}

	
	/**
	 * Example: agents in groups G1 and G2 of profile P share one P node, created when G1 is first
	 * met.
	 */
	private TreeNodeInterface getSystemProfileNode(AgentInfo agentInfo, 
			TreeNodeInterface root,
			TreeNodeFactory<Object> treeNodeFactory) {
		String profileName = agentInfo.getSystemProfileName();
		TreeNodeInterface profileNode = hierarchyNodeMap.get(profileName);
		if (profileNode == null) {
			profileNode = treeNodeFactory.createNode(new SystemProfileRecord(profileName));
			root.addChild(profileNode);
			hierarchyNodeMap.put(profileName, profileNode);
		}
		
		return profileNode;
	}

	
	private TreeNodeInterface getGroupNode(AgentInfo agentInfo, 
			TreeNodeInterface root,
			TreeNodeFactory<Object> treeNodeFactory) {
		String groupId = agentInfo.getAgentGroupId();
		if (groupId == null) {
			return getUnassignedAgentsNode(root, treeNodeFactory);
		}
		// get agent group node
		TreeNodeInterface groupNode = hierarchyNodeMap.get(groupId);
		// A new group node hangs under the profile of the first agent seen with that group id;
		// later agents with the same id reuse it.
		if (groupNode == null) {
			// create new group
			// -- and if the system profile node does not exist -> create it
			TreeNodeInterface systemProfileNode = getSystemProfileNode(agentInfo, root, treeNodeFactory);
			groupNode = treeNodeFactory.createNode(new AgentGroupRecord(agentInfo.getAgentGroupId()));
			systemProfileNode.addChild(groupNode);
			hierarchyNodeMap.put(groupId, groupNode);
		}
		
		return groupNode;
	}



	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("hierarchy.gif"); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return "Logical Hierarchy"; //$NON-NLS-1$
	}

}
