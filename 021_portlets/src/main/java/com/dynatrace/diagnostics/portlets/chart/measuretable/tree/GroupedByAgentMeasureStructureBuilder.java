package com.dynatrace.diagnostics.portlets.chart.measuretable.tree;

import com.dynatrace.diagnostics.portlets.chart.measuretable.CustomMeasureTableRow;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.util.modern.MultiMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * This class creates a desired tree structure based on TreeNodes.
 * In this case it is a grouped (by agent) structure.
 *
 */
public class GroupedByAgentMeasureStructureBuilder extends AbstractTreeStructureBuilder<MeasureTableRow> {

	public static final String LABEL = "Group by Agent";

	/**
	 * Create a grouped tree structure.
	 */
	@Override
	public void build(Collection<MeasureTableRow> all, Collection<MeasureTableRow> filtered, TreeNodeInterface root, TreeNodeFactory<MeasureTableRow> treeNodeFactory) {

		//if user enters a filter expression only show the text (filtered) not the complete table!
		if(filtered == null) {
			// Only null falls back to all; an empty filtered collection yields an empty tree.
			filtered = all;
		}

		MultiMap<String, MeasureTableRow> map = MultiMap.createDefaultHashSetMultiMap();
		for (MeasureTableRow row : filtered) {
			//PERFORMANCE!!! expensive getters
			String agent = row.getAgent();

			// Null and empty agent names merge into one "<all-agents>" group; an agent actually
			// named that would share it.
			if(agent == null || agent.length() == 0) {
				agent = "<all-agents>";
			}
			// Each key maps to a set of rows, so equal rows appear once per agent.
			map.put(agent, row);
		}

		Set<Map.Entry<String, Collection<MeasureTableRow>>> entrySet = map.entrySet();


		for (Map.Entry<String, Collection<MeasureTableRow>> entry : entrySet) {
			//create custom row with agent name only
			//these are default rows
			CustomMeasureTableRow agentRow = new CustomMeasureTableRow();
			// Placeholder row holding only the agent name, used as the group's parent node.
			agentRow.setName(entry.getKey());

			//now we need to create a node using the agent name node
			TreeNodeInterface agentNode = treeNodeFactory.createNode(agentRow);
			// One holder per key with at least one row, in the map's entry order.
			root.addChild(agentNode);//add group of agent

			for (MeasureTableRow row : entry.getValue()) {
				//add children under group
				TreeNodeInterface child = treeNodeFactory.createNode(row);
				agentNode.addChild(child);
			}
		}

	}


	@Override
	public String getLabel() {
		return LABEL;
	}

	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("hierarchy.gif");
	}
}
