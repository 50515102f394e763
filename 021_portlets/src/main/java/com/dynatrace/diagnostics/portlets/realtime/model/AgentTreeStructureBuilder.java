package com.dynatrace.diagnostics.portlets.realtime.model;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.portlets.realtime.tableconfigs.AgentTableConfig;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;

/**
 * Flat tree: every agent goes under the root, except that agents sharing an instance key go under
 * a shared aggregation node.
 */
public class AgentTreeStructureBuilder extends AbstractAgentTreeStructureBuilder<Object> {

	/**
	 * The label of this builder.
	 */
	public static final String LABEL = "Agents"; //$NON-NLS-1$

	

	@Override
	public void build(Collection<Object> all, Collection<Object> filtered,
			TreeNodeInterface root, TreeNodeFactory<Object> treeNodeFactory) {
		// Must run first: it fills the instance counts that getNrOfAgentInstances reads below.
		super.build(all, filtered, root, treeNodeFactory);
		
		for (Object object : filtered) {
			// Every filtered object must be an AgentInfo, or the cast throws.
			AgentInfo agentInfo = (AgentInfo) object;
			int nrOfAgentInstances = getNrOfAgentInstances(agentInfo);
			// Two agents with the same key and collector info both take this branch and end up
			// under the same aggregation node; without collector info each is a row of its own.
			if (nrOfAgentInstances > 1 && agentInfo.getCollectorInfo() != null) {
				TreeNodeInterface agentNode = treeNodeFactory.createNode(agentInfo);
				TreeNodeInterface compositeNode = getAgentAggregationNode(agentInfo, root, treeNodeFactory);
				compositeNode.addChild(agentNode);
			} else {
				TreeNodeInterface agentNode = treeNodeFactory.createNode(new AgentWithMeasurementsRecord(agentInfo));
				root.addChild(agentNode);
			}
		}
	}

	@Override
	public String getLabel() {
		return LABEL;
	}

	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("flat.gif"); //$NON-NLS-1$
	}


	public int[] getColumnIndicesToHide() { 
		return AgentTableConfig.COLUMNS_HIDDEN_FOR_AGENTS;
	}

}
