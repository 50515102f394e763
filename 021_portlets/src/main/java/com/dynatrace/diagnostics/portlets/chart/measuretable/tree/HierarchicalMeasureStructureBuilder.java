package com.dynatrace.diagnostics.portlets.chart.measuretable.tree;

import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * This class creates a desired tree structure based on TreeNodes.
 * In this case it is a hierarchical structure with dynamic measures below their parent measure.
 *
 */
public class HierarchicalMeasureStructureBuilder extends AbstractTreeStructureBuilder<MeasureTableRow> {

	public static final String LABEL = "Hierarchy";

	/**
	 * Create a hierarchical tree structure.
	 */
	@Override
	public void build(Collection<MeasureTableRow> all, Collection<MeasureTableRow> filtered, TreeNodeInterface root, TreeNodeFactory<MeasureTableRow> treeNodeFactory) {

		//if user enters a filter expression only show the text (filtered) not the complete table!
		if(filtered == null) {
			// Only null falls back to all; an empty filtered collection yields an empty tree.
			filtered = all;
		}


		//do not add dynamic measures with parent
		List<MeasureTableRow> parentList = new ArrayList<>();
		// Built from all rather than filtered so a child row is found even if only the child
		// passed the filter. Rows sharing a parent configuration id overwrite each other; the last
		// wins.
		Map<UUID, MeasureTableRow> map = new HashMap<>(all.size());
		for (MeasureTableRow row : all) {
			map.put(row.getParentConfigurationId(), row);
			if(!row.isDynamicallyAdded()) {
				// Dynamically added rows never become top-level nodes; they appear only under a
				// parent whose series lists them.
				parentList.add(row);
			}
		}

		//add dynamic mesasures as children here
		for (MeasureTableRow row : parentList) {
			// first level is the node of the measure itself
			TreeNodeInterface lev1 = treeNodeFactory.createNode(row);

			//add dynamic measures as child
			if(row.getSeries().hasChildren()) {
				List<ChartSeries<Double>> children = row.getSeries().getChildren();
				// Children are sorted with SeriesComparator for a fixed order under each parent.
				Collections.sort(children, SeriesComparator.getInstance());
				for (ChartSeries<Double> chartSeries : children) {
					//get the actual row from the table, we dont need a tree node
					MeasureTableRow childRow = map.get(chartSeries.getSource().getParentConfigurationId());
					// A child is shown only if it passed the filter.
					if(childRow != null && filtered.contains(childRow)) {
						TreeNodeInterface childNode = treeNodeFactory.createNode(childRow);
						lev1.addChild(childNode);
					}
				}
			}

			//if there are real children or row is in the selection..
			if(lev1.getChildrenCount() == 0 && !filtered.contains(row)) {
				continue;
			}
			root.addChild(lev1);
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
