package com.dynatrace.diagnostics.portlets.chart.measuretable.tree;

import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class creates a desired tree structure based on TreeNodes.
 * In this case it is a flat structure of measures which were added dynamically.
 *
 */
public class FlatDynamicMeasureStructureBuilder extends FlatMeasureStructureBuilder {

	public static final String LABEL = "Flat (Dynamic Measures)";

	/**
	 * Create a flat tree structure.
	 */
	@SuppressWarnings("boxing")
	@Override
	public void build(Collection<MeasureTableRow> all, Collection<MeasureTableRow> filtered, TreeNodeInterface root, TreeNodeFactory<MeasureTableRow> treeNodeFactory) {

		//if user enters a filter expression only show the text (filtered) not the complete table!
		if(filtered == null || filtered.isEmpty()) {
			// An empty result is treated like no filter, so a filter that matches nothing shows
			// every row.
			filtered = all;
		}

		//do not add dynamic measures with parent
		List<MeasureTableRow> parentList = new ArrayList<>();
		// Only rows that passed the filter are mapped, so a child series whose row was filtered
		// out is skipped below. A series appearing twice keeps its last row.
		Map<ChartSeries<Double>, MeasureTableRow> map = new HashMap<>(filtered.size());
		for (MeasureTableRow row : filtered) {
			map.put(row.getSeries(), row);
			if(!row.isDynamicallyAdded()) {
				// Parent rows are only used to reach their children; they are never added to root
				// themselves.
				parentList.add(row);
			}
		}

		//add dynamic measures as children here
		for (MeasureTableRow row : parentList) {
			if(row.getSeries().hasChildren()) {
				//add them to the flat structure
				List<ChartSeries<Double>> children = row.getSeries().getChildren();
				// Children are sorted with SeriesComparator so the flat list has a fixed order,
				// grouped by parent in parentList order.
				Collections.sort(children, SeriesComparator.getInstance());
				for (ChartSeries<Double> chartSeries : children) {
					// Null when the child series has no row among the filtered ones.
					MeasureTableRow childRow = map.get(chartSeries);
					if(childRow != null) {
						TreeNodeInterface childNode = treeNodeFactory.createNode(childRow);
						root.addChild(childNode);
					}
				}
			}
		}
	}

	@Override
	public String getLabel() {
		return LABEL;
	}
}
