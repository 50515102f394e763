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
 * In this case it is a grouped (by host) structure.
 *
 */
public class GroupedByHostMeasureStructureBuilder extends AbstractTreeStructureBuilder<MeasureTableRow> {

	public static final String LABEL = "Group by Agent Host";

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
			String host = row.getHost();

			// Null and empty host names merge into one "<all-hosts>" group; a host actually named
			// that would share it.
			if(host == null || host.length() == 0) {
				host = "<all-hosts>";
			}
			// Each key maps to a set of rows, so equal rows appear once per host.
			map.put(host, row);
		}

		Set<Map.Entry<String, Collection<MeasureTableRow>>> entrySet = map.entrySet();


		for (Map.Entry<String, Collection<MeasureTableRow>> entry : entrySet) {
			// Placeholder row holding only the host name, used as the group's parent node.
			CustomMeasureTableRow data = new CustomMeasureTableRow();
			data.setName(entry.getKey());

			TreeNodeInterface hostNode = treeNodeFactory.createNode(data);
			// One holder per key with at least one row, in the map's entry order.
			root.addChild(hostNode);//add group of hosts

			for (MeasureTableRow row : entry.getValue()) {
				//add children under group
				TreeNodeInterface child = treeNodeFactory.createNode(row);
				hostNode.addChild(child);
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
