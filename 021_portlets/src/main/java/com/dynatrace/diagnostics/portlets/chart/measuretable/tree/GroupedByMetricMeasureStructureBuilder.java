package com.dynatrace.diagnostics.portlets.chart.measuretable.tree;

import com.dynatrace.diagnostics.portlets.chart.measuretable.CustomMeasureTableRow;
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
 * In this case it is a grouped (by metric) structure.
 *
 */
public class GroupedByMetricMeasureStructureBuilder extends AbstractTreeStructureBuilder<MeasureTableRow> {

	public static final String LABEL = "Group by Metric";

	/**
	 * Create a grouped tree structure.
	 */
	@Override
	public void build(Collection<MeasureTableRow> all, Collection<MeasureTableRow> filtered, TreeNodeInterface root, TreeNodeFactory<MeasureTableRow> treeNodeFactory) {

		//if user enters a filter expression only show the text (filtered) not the complete table!
		if(filtered == null) {
			// Only null falls back to all, so an empty filtered collection shows no measure rows
			// and builds no metric nodes.
			filtered = all;
		}


		//do not add dynamic measures with parent
		List<MeasureTableRow> parentList = new ArrayList<>();
		// Built from all rather than filtered so a child row is found even when the filter is
		// checked separately below. Rows sharing a parent configuration id overwrite each other;
		// the last one wins.
		Map<UUID, MeasureTableRow> map = new HashMap<>(all.size());
		for (MeasureTableRow row : all) {
			map.put(row.getParentConfigurationId(), row);
			// Dynamically added rows never get a node of their own here; they appear only below a
			// parent whose series lists them as children.
			if(!row.isDynamicallyAdded()) {
				parentList.add(row);
			}
		}

		Map<String, TreeNodeInterface> typeMap = new HashMap<>();

		//add dynamic mesasures as children here
		for (MeasureTableRow row : parentList) {
			// node of the measure itself, placed below its metric node
			TreeNodeInterface lev1 = treeNodeFactory.createNode(row);

			//add dynamic measures as child
			if(row.getSeries().hasChildren()) {
				List<ChartSeries<Double>> children = row.getSeries().getChildren();
				// Children are sorted with SeriesComparator for a fixed order under each measure.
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

			//PERFORMANCE!!!
			String metric = row.getMeasureSource().getLightweightUniqueMeasureIdentifier().getMetricGroupKeyId();

			// Metric nodes are created lazily, once per key, in the order each metric is first
			// met, so no metric node is ever left empty.
			TreeNodeInterface metricNode = typeMap.get(metric);
			if(metricNode == null) {
				CustomMeasureTableRow customRow = new CustomMeasureTableRow();
				customRow.setName(metric);
				metricNode = treeNodeFactory.createNode(customRow);
				typeMap.put(metric, metricNode);
				root.addChild(metricNode);
			}
			//either real children or measure is selected or added, add it as child to metric
			metricNode.addChild(lev1);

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
