/*
 * Builds a physical tree of agents: the root, one server node, one node per remote collector under
 * it, then the agents. Several instances of one agent key are grouped under an aggregation node.
 * Agents of a local collector attach straight to the server node, and that collector's info is
 * stored on the server record once the loop ends. Agents without collector info go to an
 * Unassigned Agents node at the root. Nodes are created lazily and reset at each build, after
 * super.build has counted instances.
 */
package com.dynatrace.diagnostics.portlets.realtime.model;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.util.compatible.Version;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class PhysicalHierarchyBuilder extends AbstractAgentTreeStructureBuilder<Object> {

	/**
	 * The label of this builder.
	 */
	public static final String LABEL = "Physical Hierarchy"; //$NON-NLS-1$
	private static final int[] COLUMNS_TO_HIDE = new int[] { 5, 3 };
	private Map<Object, TreeNodeInterface> agentCompositeNodeMap = new HashMap<Object, TreeNodeInterface>();

	/**
	 * Remote collector nodes keyed by collector id.
	 */
	private Map<Object, TreeNodeInterface> collectorNodeMap = new HashMap<Object, TreeNodeInterface>();
	private TreeNodeInterface unassignedAgentsNode;
	private TreeNodeInterface serverNode;
	/**
	 * Created fresh in each build from Version.getServerName() and used as the payload of the
	 * server node.
	 */
	private ServerRecord serverRecord;
	/**
	 * Local collector info seen during the current build; if several agents report a local
	 * collector, the last one wins.
	 */
	private CollectorInfo embeddedCollectorInfo;


	@Override
	public void build(Collection<Object> all, Collection<Object> filteredObjects, 
			TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
		super.build(all, filteredObjects, root, treeNodeFactory);
		// Resetting every per-build field here keeps the server and collector nodes of the
		// previous tree out of the new one.
		serverRecord = new ServerRecord(Version.getServerName());
		serverNode = null;
		agentCompositeNodeMap.clear();
		collectorNodeMap.clear();
		embeddedCollectorInfo = null;

		for (Object object : filteredObjects) {
			AgentInfo agentInfo = (AgentInfo) object;
			int nrOfInstances = getNrOfAgentInstances(agentInfo);
			TreeNodeInterface agentNode;
			TreeNodeInterface parentNode = null;
			if (nrOfInstances > 1 && agentInfo.getCollectorInfo() != null) {
				agentNode = treeNodeFactory.createNode(agentInfo);
				parentNode = getAgentAggregationNode(agentInfo, getCollectorNode(agentInfo, root, treeNodeFactory), treeNodeFactory);
			} else {
				agentNode = treeNodeFactory.createNode(new AgentWithMeasurementsRecord(agentInfo));
				parentNode = getCollectorNode(agentInfo, root, treeNodeFactory);
			}
			// Only agents without collector info reach here with no parent, since every other path
			// returns the server node or a collector node.
			if (parentNode == null) {
				parentNode = getUnassignedAgentsNode(root, treeNodeFactory);
			}
		
			parentNode.addChild(agentNode);
		}
		// Set after the loop because the local collector is found only while agents are placed; it
		// stays null if no collector was local.
		serverRecord.setEmbeddedCollectorInfo(embeddedCollectorInfo);
		unassignedAgentsNode = null;
	}
	
	public int[] getColumnIndicesToHide() {
		return COLUMNS_TO_HIDE;
	}



	/**
	 * Returns the node that collects all agents without a parent node,
	 * creating it on first use.
	 */
	private TreeNodeInterface getUnassignedAgentsNode(TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
		if (unassignedAgentsNode == null) {
			unassignedAgentsNode = treeNodeFactory.createNode(new SystemProfileRecord("Unassigned Agents")); //$NON-NLS-1$
			root.addChild(unassignedAgentsNode);
		}
		return unassignedAgentsNode;
	}


	/**
	 * Returns a <b>single</b> server node to which all collectors of this builder attach.
	 */
	private TreeNodeInterface getServerNode(AgentInfo agentInfo, TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
		// Created only when some agent has collector info, so a tree made up only of unassigned
		// agents has no server node.
		if (serverNode == null) {
			serverNode = treeNodeFactory.createNode(serverRecord);
			root.addChild(serverNode);
		}
		return serverNode;
	}

	
	/**
	 * Returns the node of the agent's collector; agents of the embedded
	 * collector attach directly to the server node.
	 */
	private TreeNodeInterface getCollectorNode(AgentInfo agentInfo,	TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {

		CollectorInfo collectorInfo = agentInfo.getCollectorInfo();
		// Agents without collector info have no collector node.
		if (collectorInfo == null) {
			return null;
		}
		if (collectorInfo.isLocal()) {
			embeddedCollectorInfo = collectorInfo;
			return getServerNode(agentInfo, root, treeNodeFactory);
		}
		
		// Example: agents on collectors 7, 7 and 9 produce two collector nodes, each added under
		// the server node when its id is first met.
		int collectorId = collectorInfo.getCollectorId();
		TreeNodeInterface collectorNode = collectorNodeMap.get(collectorId);
		if (collectorNode == null) {
			TreeNodeInterface parentNode = getServerNode(agentInfo, root, treeNodeFactory);
			collectorNode = treeNodeFactory.createNode(new CollectorRecord(agentInfo.getCollectorInfo()));
			parentNode.addChild(collectorNode);
			collectorNodeMap.put(collectorId, collectorNode);
		}
		
		return collectorNode;

	}



	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("hierarchy.gif"); //$NON-NLS-1$
	}



	@Override
	public String getLabel() {
		return LABEL;
	}

}
