/*
 * Holds one row of a measure matrix table: for each column key it keeps a measure entry with the
 * chart series, its aggregated value and its threshold state. Entries come in through add, which
 * asks the ColumnKeyProducer for the key of each source configuration. Each row is attached to a
 * tree node with setNode, and rows read their parent and child rows through that node's data.
 * Agent-group rows work out values, data availability and threshold severity from their child rows
 * rather than from their own entries. Methods that walk the tree need setNode to have been called
 * first.
 */
package com.dynatrace.diagnostics.portlets.chart.matrix.table;

import com.dynatrace.diagnostics.global.MeasureType;
import com.dynatrace.diagnostics.portlets.chart.core.ThresholdStateAware.ThresholdState;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKey;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKeyProducer;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationType;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSeries;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSource;
import com.dynatrace.diagnostics.server.shared.chartprocessing.ChartSourceType;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class DynamicMeasureMatrixRow {

	public static enum EntryType {
		AGENT_GROUP, AGENT, OTHER
	}

	/**
	 * Immutable snapshot of one measure in a row; the aggregated value and the data flag are
	 * worked out once when the entry is created.
	 */
	private static class MeasureEntry {

		private double value;
		private MeasureChartSource source;
		private ThresholdState state;
		private boolean dataAvailable;
		private ChartSourceConfiguration sourceConfig;
		private ChartSeries<Double> data;

		public MeasureEntry(ChartSourceConfiguration sourceConfig, MeasureChartSource source, ThresholdState state, ChartSeries<Double> data) {
			this.source = source;
			this.state = state;
			this.sourceConfig = sourceConfig;
			// Data counts as available when the series holds at least one record, even if the
			// aggregated value is NaN.
			dataAvailable = !data.getRecords().getAll().isEmpty();
			this.data = data;
			// The scalar shown in the cell comes from the series, reduced with the source's own
			// aggregation type.
			value = DatasetUtils.getValueForAggregationType(source.getAggregationType(), data);
		}

		/**
		 * Gets data.
		 * 
		 * @return data.
		 */
		public ChartSeries<Double> getData() {
			return data;
		}

		/**
		 * Gets value.
		 * 
		 * @return value.
		 */
		public double getValue() {
			return value;
		}

		/**
		 * Gets sourceConfig.
		 * 
		 * @return sourceConfig.
		 */
		public ChartSourceConfiguration getSourceConfig() {
			return sourceConfig;
		}

		/**
		 * Gets source.
		 * 
		 * @return source.
		 */
		public MeasureChartSource getSource() {
			return source;
		}

		/**
		 * Gets state.
		 * 
		 * @return state.
		 */
		public ThresholdState getState() {
			return state;
		}

		/**
		 * True if data available.
		 * 
		 * @return data availability status.
		 */
		public boolean isDataAvailable() {
			return dataAvailable;
		}

	}

	/**
	 * One entry per column key; adding a configuration that yields an equal key replaces the
	 * earlier entry.
	 */
	private Map<ColumnKey, MeasureEntry> measureIdMap;
	private TreeNodeInterface node;
	private EntryType type = EntryType.OTHER;
	private ColumnKeyProducer columnKeyProducer;

	public DynamicMeasureMatrixRow(EntryType type, ColumnKeyProducer columnKeyProducer) {
		if (columnKeyProducer == null) {
			throw new IllegalArgumentException("'columnKeyProducer' is null.");
		}
		if (type == null) {
			throw new IllegalArgumentException("'type' is null.");
		}
		measureIdMap = new HashMap<ColumnKey, MeasureEntry>();
		this.type = type;
		this.columnKeyProducer = columnKeyProducer;
	}

	/**
	 * Sets tree node associated with this object.
	 * 
	 * @param node
	 */
	public void setNode(TreeNodeInterface node) {
		this.node = node;
	}

	protected TreeNodeInterface getNode() {
		return node;
	}

	public boolean isAgentType() {
		return EntryType.AGENT == type;
	}

	public boolean isAgentGroupType() {
		return EntryType.AGENT_GROUP == type;
	}

	public EntryType getType() {
		return type;
	}

	/**
	 * Scans every row under the parent node, this row included, and skips NaN values. Because max
	 * starts at 0, a row without a parent, or rows with only negative values, give 0.
	 */
	public double getChildMaxValue(ColumnKey key) {
		double max = 0;
		TreeNodeInterface parent = getNode().getParent();
		if (parent != null) {
			List<TreeNodeInterface> children = parent.getSubPath();
			for (TreeNodeInterface subNode : children) {
				DynamicMeasureMatrixRow row = (DynamicMeasureMatrixRow) subNode.getData();
				double valueForMeasureUUID = row.getValue(key);
				if (!Double.isNaN(valueForMeasureUUID)) {
					max = Math.max(max, valueForMeasureUUID);
				}
			}
		}
		return max;
	}

	@SuppressWarnings("unchecked")
	public DynamicMeasureMatrixRow getParentRow() {
		// Only agent rows report a parent; their node's parent carries the agent-group row as its
		// data.
		if (isAgentType()) {
			return (DynamicMeasureMatrixRow) getNode().getParent().getData();
		}
		return null;
	}

	public List<DynamicMeasureMatrixRow> getChildrenRows() {
		// Only agent-group rows with child nodes yield rows; every other case returns the
		// immutable empty list.
		if (isAgentGroupType()) {
			int childrenCount = getNode().getChildrenCount();
			if (childrenCount > 0) {
				List<DynamicMeasureMatrixRow> childrenRows = new ArrayList<DynamicMeasureMatrixRow>(childrenCount);
				for (TreeNodeInterface child : getNode().getChildren()) {
					DynamicMeasureMatrixRow row = (DynamicMeasureMatrixRow) child.getData();
					childrenRows.add(row);
				}
				return childrenRows;
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Combines child states with severe > warning > ok > none. Severe ends the scan, and once
	 * warning is reached only severe can replace it. For example, children [ok, warning, ok] give
	 * warning, and [none, ok] give ok.
	 */
	public ThresholdState getChildrenThresholdState(ColumnKey measureId) {
		TreeNodeInterface[] children = getNode().getChildren();
		ThresholdState state = ThresholdState.none;
		for (TreeNodeInterface subNode : children) {
			DynamicMeasureMatrixRow row = (DynamicMeasureMatrixRow) subNode.getData();
			ThresholdState subState = row.getThresholdState(measureId);
			if (ThresholdState.severe == subState) {
				state = subState;
				break;
			} else if (ThresholdState.warning == state) {
				continue;
			} else if (ThresholdState.warning == subState || ThresholdState.ok == subState) {
				state = subState;
			}
		}
		return state;
	}

	public ChartSeries<Double> getData(ColumnKey key) {
		if (measureIdMap.containsKey(key)) {
			return measureIdMap.get(key).getData();
		}
		return null;
	}

	/**
	 * Agent rows use their stored entry's flag. Agent-group rows count as having data when
	 * aggregating over their children gives a non-NaN value. OTHER rows, and agent rows without
	 * the key, return false.
	 */
	public boolean hasData(ColumnKey key) {
		if (isAgentType() && measureIdMap.containsKey(key)) {
			return measureIdMap.get(key).isDataAvailable();
		} else if (isAgentGroupType()) {
			double value = getAggregatedValue(key);
			return !Double.isNaN(value);
		}
		return false;
	}

	public boolean hasMeasure(ColumnKey key) {
		return measureIdMap.containsKey(key);
	}

	/**
	 * Takes the type from the key's first configuration when it is a measure source; an empty
	 * config list or a non-measure source falls back to Measure.
	 */
	public MeasureType getMeasureType(ColumnKey key) {
		List<ChartSourceConfiguration> configs = key.getConfigs();
		if (!configs.isEmpty()) {
			ChartSourceConfiguration sourceConfiguration = configs.get(0);
			ChartSource chartSource = sourceConfiguration.getChartSource();
			if (ChartSourceType.MEASURE == chartSource.getChartSourceType()) {
				MeasureChartSource measureSource = (MeasureChartSource) chartSource;
				return measureSource.getMeasureType();
			}
		}
		return MeasureType.Measure;

	}

	/**
	 * Gets the measure type shared by all entries of this row.
	 * 
	 * @return the common measure type, or Measure if there are no entries or
	 *         their types differ.
	 */
	public MeasureType getMeasureType() {
		Set<Entry<ColumnKey, MeasureEntry>> entrySet = measureIdMap.entrySet();
		Set<MeasureType> types = new HashSet<MeasureType>();
		for (Entry<ColumnKey, MeasureEntry> entry : entrySet) {
			types.add(entry.getValue().getSource().getMeasureType());
		}
		// A non-empty set of size at most one holds exactly one type, shared by all entries.
		if (!types.isEmpty() && types.size() <= 1) {
			return types.iterator().next();
		}
		return MeasureType.Measure;
	}

	/**
	 * Aggregates child values for the key. A child that is itself a group answers hasData by
	 * aggregating its own children, so nesting recurses.
	 */
	public double getAggregatedValue(ColumnKey key) {
		int childrenCount = getNode().getChildrenCount();
		if (childrenCount == 0) {
			return Double.NaN;
		}
		TreeNodeInterface[] children = getNode().getChildren();

		AggregationType aggregationType = AggregationTypes.AVG;
		List<Double> values = new ArrayList<Double>(childrenCount);
		for (TreeNodeInterface node : children) {
			DynamicMeasureMatrixRow row = (DynamicMeasureMatrixRow) node.getData();
			if (row.hasData(key)) {
				MeasureChartSource chartSource = row.getSourceForMeasureUUID(key);
				// Overwritten for each child with data, so the aggregation type of the last such
				// child wins. AVG only remains if no child has data, and then the result is NaN
				// anyway.
				aggregationType = chartSource.getAggregationType();
				double subValue = row.getValue(key);
				if (!Double.isNaN(subValue)) {
					values.add(subValue);
				}
			}
		}
		if (values.isEmpty()) {
			return Double.NaN;
		}

		double value = 0d;
		Aggregation aggregation = aggregationType.getAggregation();
		// For child values 2, 4 and 9: Max gives 9, Min gives 2, Avg/Pct/Pct100 give 5, and
		// Count/Sum give 15. Any other aggregation leaves the value at 0.
		switch (aggregation) {
		case Max:
			value = Collections.max(values);
			break;
		case Min:
			value = Collections.min(values);
			break;
		case Pct100:
		case Avg:
		case Pct:
			double sum = 0d;
			for (Double curValue : values) {
				sum += curValue;
			}
			// values is non-empty here, so the divisor is always its size.
			value = sum / Math.max(values.size(), 1);
			break;
		case Count:
		case Sum:
			sum = 0d;
			for (Double curValue : values) {
				sum += curValue;
			}
			value = sum;
			break;
		}

		return value;
	}

	/**
	 * Returns the share of data-bearing children in warning or severe state, weighted as a value
	 * from 0 to 1. If the combined children state is severe, warnings count half. For example,
	 * with 4 children that have data, 1 severe and 2 warning: 0.25 + 2 × 0.125 = 0.5. Without any
	 * severe child, 2 warnings out of 4 give 0.5 as well.
	 */
	public double getChildrenThresholdStateSeverity(ColumnKey key) {
		TreeNodeInterface[] children = getNode().getChildren();
		double value = 0d;
		// This combined state looks at all children, including those without data, while the
		// shares below count only children with data.
		ThresholdState state = getChildrenThresholdState(key);
		double wMod = 1d, sMod = 1d;
		if (state == ThresholdState.severe) {
			wMod = 0.5d;
			sMod = 1d;
		}

		List<TreeNodeInterface> dataNodes = new ArrayList<TreeNodeInterface>();
		for (TreeNodeInterface node : children) {
			DynamicMeasureMatrixRow row = (DynamicMeasureMatrixRow) node.getData();
			if (row.hasData(key)) {
				dataNodes.add(node);
			}
		}
		// Children without data are left out of the denominator; when none have data, the loop
		// body never runs and the result is 0.
		double count = dataNodes.size();

		for (TreeNodeInterface subNode : dataNodes) {
			DynamicMeasureMatrixRow row = (DynamicMeasureMatrixRow) subNode.getData();
			ThresholdState subState = row.getThresholdState(key);
			// States ok and none add nothing.
			switch (subState) {
			case warning:
				value += (1d / count) * wMod;
				break;
			case severe:
				value += (1d / count) * sMod;
				break;

			}
		}
		return value;
	}

	/**
	 * Gets name associated with this object.
	 * 
	 * @return the node name, or an empty string if there is none.
	 */
	public String getName() {
		TreeNodeInterface theNode = getNode();
		String name = "";
		if (theNode != null && theNode.getName() != null) {
			name = theNode.getName();
		}
		return name;
	}

	public void add(ChartSourceConfiguration sourceConfig, MeasureChartSource source, ChartSeries<Double> data) {
		// The threshold state is evaluated over the whole series, from time 0 to the largest long.
		ThresholdState thresholdState = DatasetUtils.getThresholdStateForSequence(data, 0, Long.MAX_VALUE);
		MeasureEntry entry = new MeasureEntry(sourceConfig, source, thresholdState, data);
		ColumnKey columnKey = columnKeyProducer.createColumnKey(sourceConfig);
		measureIdMap.put(columnKey, entry);
	}

	/**
	 * The read-only view still reflects entries added later.
	 */
	public Set<ColumnKey> getColumnKeys() {
		return Collections.unmodifiableSet(measureIdMap.keySet());
	}

	public double getValue(ColumnKey key) {
		if (measureIdMap.containsKey(key)) {
			return measureIdMap.get(key).getValue();
		}
		return Double.NaN;
	}

	public MeasureChartSource getSourceForMeasureUUID(ColumnKey key) {
		if (measureIdMap.containsKey(key)) {
			return measureIdMap.get(key).getSource();
		}
		return null;
	}

	public ChartSourceConfiguration getChartSourceConfiguration(ColumnKey key) {
		if (measureIdMap.containsKey(key)) {
			return measureIdMap.get(key).getSourceConfig();
		}
		return null;
	}

	public ThresholdState getThresholdState(ColumnKey key) {
		if (measureIdMap.containsKey(key)) {
			return measureIdMap.get(key).getState();
		}
		return ThresholdState.none;
	}

	@Override
	public int hashCode() {
		// Hash and equality rely only on the node name, so rows with the same name, or with no
		// node at all (empty name), count as equal.
		return getName().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && getClass().equals(obj.getClass())) {
			DynamicMeasureMatrixRow other = (DynamicMeasureMatrixRow) obj;
			return getName().equals(other.getName());
		}
		return false;
	}

	@Override
	public String toString() {
		return getName();
	}
}
