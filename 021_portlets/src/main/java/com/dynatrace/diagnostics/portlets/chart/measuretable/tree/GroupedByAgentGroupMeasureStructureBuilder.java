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
 * In this case it is a grouped (by agent group) structure.
 *
 */
public class GroupedByAgentGroupMeasureStructureBuilder extends AbstractTreeStructureBuilder<MeasureTableRow> {

	public static final String LABEL = "Group By Agent Group";

	/**
	 * Create a grouped tree structure.
	 */
	@Override
	public void build(Collection<MeasureTableRow> all, Collection<MeasureTableRow> filtered, TreeNodeInterface root, TreeNodeFactory<MeasureTableRow> treeNodeFactory) {

		//if user enters a filter expression only show the text (filtered) not the complete table!
		if(filtered == null) {
			// Only null falls back to all; an empty filtered collection yields an empty tree,
			// unlike the flat builders.
			filtered = all;
		}

		// Each key maps to a set of rows, so rows equal to each other appear only once within a
		// group.
		MultiMap<String, MeasureTableRow> map = MultiMap.createDefaultHashSetMultiMap();
		for (MeasureTableRow row : filtered) {
			//PERFORMANCE!!! expensive getters
			String agentGroup = row.getAgentGroup();
			// The agent group is used as the key as is; unlike the agent and host builders, null
			// or empty values get no placeholder.
			map.put(agentGroup, row);
		}

		Set<Map.Entry<String, Collection<MeasureTableRow>>> entrySet = map.entrySet();
		for (Map.Entry<String, Collection<MeasureTableRow>> entry : entrySet) {
			//these are default rows
			CustomMeasureTableRow agentRow = new CustomMeasureTableRow();
			agentRow.setName(entry.getKey());

			TreeNodeInterface agentNode = treeNodeFactory.createNode(agentRow);
			// Group order follows the map's entry set; only keys with at least one row exist, so
			// no empty holder is created.
			root.addChild(agentNode);//add holder node of the group

			for (MeasureTableRow row : entry.getValue()) {
				//add child under holder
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
