/*
 * Sorts measure table rows into a tree grouped by threshold state. build takes the filtered rows
 * when any exist, otherwise all rows, adds severe, warning and ok group nodes to the root in that
 * order, then attaches a node for each row under the group matching its state. Group nodes wrap a
 * private placeholder row whose hidden chart source carries the group name.
 */
package com.dynatrace.diagnostics.portlets.chart.measuretable.tree;

import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware;
import com.dynatrace.diagnostics.portlets.chart.dataset.generic.GenericSeries;
import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.AbstractTreeStructureBuilder;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.units.DisplayRates;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnits;
import com.dynatrace.diagnostics.sdk.units.Scales;
import com.dynatrace.diagnostics.sdk.units.Unit;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;
import com.dynatrace.diagnostics.util.ui.RgbColors;

import java.util.Collection;
import java.util.UUID;

public class HierarchicalThresholdViolationStructureBuilder extends AbstractTreeStructureBuilder<MeasureTableRow> {

	@Override
	public void build(Collection<MeasureTableRow> all, Collection<MeasureTableRow> filtered, TreeNodeInterface root, TreeNodeFactory<MeasureTableRow> treeNodeFactory) {

		// A null or empty filtered collection falls back to all, so an empty filter result shows
		// every row instead of an empty tree.
		Collection<MeasureTableRow> input = (filtered != null && !filtered.isEmpty()) ? filtered : all;

		// The three group nodes are added even when no row falls into them, giving the root these
		// children in severe, warning, ok order.
		TreeNodeInterface severeNode = treeNodeFactory.createNode(new Row("severe"));
		TreeNodeInterface warningNode = treeNodeFactory.createNode(new Row("warning"));
		TreeNodeInterface okNode = treeNodeFactory.createNode(new Row("ok"));
		root.addChild(severeNode);
		root.addChild(warningNode);
		root.addChild(okNode);

		for (MeasureTableRow row : input) {

			ThresholdStateAware.ThresholdState thresholdState = row.getThresholdState();

			TreeNodeInterface node = treeNodeFactory.createNode(row);

			// A null state makes the switch throw NullPointerException, and a state matching none
			// of the cases leaves the created node unattached.
			switch (thresholdState) {
				case severe:
					severeNode.addChild(node);
					continue;
				case warning:
					warningNode.addChild(node);
					continue;
				case ok:
					okNode.addChild(node);
					continue;
			}
		}
	}

	private static class Row extends MeasureTableRow {

		public static final LocationIndependentTimeframe ETERNITY = Timeframes.createCustom(0, Long.MAX_VALUE);

		/**
		 * Builds a hidden configuration with no displayable unit and a fixed rate and scale; one
		 * fresh random UUID goes on both the configuration and its chart source, so each group row
		 * gets its own id.
		 */
		private static ChartSourceConfiguration create(String name) {
			UUID uuid = UUID.randomUUID();
			ChartSourceConfiguration config = new ChartSourceConfiguration();
			config.setAutoUnit(false);
			config.setUnit(DisplayableUnits.DISPLAYABLE_UNIT_NONE);
			config.setDisplayRate(DisplayRates.RATE_10S); 
			config.setVisible(false);
			config.setScale(Scales.SCALE_DEFAULT);
			config.setUuid(uuid);
			MeasureChartSource source = new GenericSeries.GenericChartSource(name, RgbColors.WHITE, Unit.auto, uuid);
			config.setChartSource(source);
			return config;
		}

		public Row(String name) {
			// Placeholder carrying only the group name: an empty DefaultChartSeries, the generated
			// configuration and the ETERNITY timeframe.
			super(null, new DefaultChartSeries(), create(name), ETERNITY, 0, true);
		}
	}

	@Override
	public String getLabel() {
		return "Hierarchy (Threshold Violation)";
	}

	@Override
	public ImageReference getImage() {
		return ImageManager.instance().getImageReference("hierarchy.gif"); //$NON-NLS-1$
	}
}
