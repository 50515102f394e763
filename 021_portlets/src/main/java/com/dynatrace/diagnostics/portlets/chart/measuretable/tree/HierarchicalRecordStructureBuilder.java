package com.dynatrace.diagnostics.portlets.chart.measuretable.tree;

import com.dynatrace.diagnostics.portlets.chart.measuretable.MeasureTableRow;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.LocationIndependentTimeframe;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.timeframes.Timeframes;
import com.dynatrace.diagnostics.sdk.resources.ClientConstants;
import com.dynatrace.diagnostics.sdk.resources.images.ImageManager;
import com.dynatrace.diagnostics.sdk.resources.images.ImageReference;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeFactory;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartRecord;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.DefaultChartSeries;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Shows raw uncompressed records.
 *
 */
public class HierarchicalRecordStructureBuilder extends FlatMeasureStructureBuilder {

	public static final String LABEL = "Records";

	/**
	 * Spans 0 to Long.MAX_VALUE so that any record's x value falls inside the timeframe given to
	 * each record row.
	 */
	public static final LocationIndependentTimeframe ETERNITY = Timeframes.createCustom(0L, Long.MAX_VALUE);

	/**
	 * Create a hierarchical tree structure, with the records of each measure as its children.
	 */
	@Override
	public void build(Collection<MeasureTableRow> all, Collection<MeasureTableRow> filtered, TreeNodeInterface root, TreeNodeFactory<MeasureTableRow> treeNodeFactory) {

		//if user enters a filter expression only show the text (filtered) not the complete table!
		if(filtered == null || filtered.isEmpty()) {
			// An empty result counts as no filter, so a filter matching nothing shows every
			// measure with its records.
			filtered = all;
		}

		for (MeasureTableRow row : filtered) {
			TreeNodeInterface node = treeNodeFactory.createNode(row);
			root.addChild(node);

			// Every record of the row's series becomes a child, independent of the filter.
			addRecordNodes(node, treeNodeFactory, row);
		}
	}

	private void addRecordNodes(TreeNodeInterface seriesNode, TreeNodeFactory<MeasureTableRow> treeNodeFactory, MeasureTableRow row) {
		ChartSeries<Double> series = row.getSeries();
		List<ChartRecord<Double>> all = series.getRecords().getAll();

		for (ChartRecord<Double> chartRecord : all) {
			//create series and add record
			DefaultChartSeries<Double> singleRecordSeries = new DefaultChartSeries<>(series.getSource());
			singleRecordSeries.getRecords().addChartRecord(chartRecord, false);

			//create measure row
			final long value = chartRecord.getX();
			final String recordName; //real name
			//might be percentile?
			if(value <= 100) {
				recordName = "Percentile " + value;
			} else {
				recordName = ClientConstants.FORMAT_INTERNAL_DATE.format(value);
			}

			MeasureTableRow childRow = new MeasureTableRow(row.getConfig(), singleRecordSeries, row.getChartSourceConfiguration(), ETERNITY, 0L, true) {
				@Override
				public String getName() {
					return recordName;
				}

				/**
				 * Always return the identical value, since represented record isn't interpolated at all.
				 * {@inheritDoc}
				 */
				@Override
				public double getPercentile(int pct) {
					// The pct argument is ignored: getPercentile(50) and getPercentile(99) both
					// return this record's y.
					return chartRecord.getY();
				}
			};


			TreeNodeInterface childNode = treeNodeFactory.createNode(childRow);
			// Children are added in the order getAll returns the records.
			seriesNode.addChild(childNode);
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

	/**
	 * Ignores both arguments and leaves root untouched, so the order in which records were added
	 * stays as built.
	 */
	public boolean handleSorting(TreeNodeInterface root, Comparator<TreeNodeInterface> defaultComparator) {
		//Do not sort, keep the record order.
		return true;
	}
}
