package com.dynatrace.diagnostics.portlets.chart.measuretable.tree;

import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;

import java.util.Collection;

/**
 * This class creates a desired tree structure based on TreeNodes.
 * In this case it is a flat structure.
 *
 */
public class FlatMeasureStructureBuilder extends AbstractTreeStructureBuilder<MeasureTableRow> {

	public static final String LABEL = "Flat";

	/**
	 * Create a flat tree structure.
	 */
	@Override
	public void build(Collection<MeasureTableRow> all, Collection<MeasureTableRow> filtered, TreeNodeInterface root, TreeNodeFactory<MeasureTableRow> treeNodeFactory) {

		//if user enters a filter expression only show the text (filtered) not the complete table!
		if(filtered == null || filtered.isEmpty()) {
			// An empty result counts as no filter, so a filter matching nothing displays the full
			// table.
			filtered = all;
		}

		// One top-level node per row, in the collection's iteration order, with no grouping or
		// sorting.
		for (MeasureTableRow row : filtered) {
			TreeNodeInterface node = treeNodeFactory.createNode(row);
			root.addChild(node);
		}
	}

	@Override
	public String getLabel() {
		return LABEL;
	}

	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("flat.gif");
	}
}
