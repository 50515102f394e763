package com.dynatrace.diagnostics.portlets.chart.matrix.table;

import com.dynatrace.diagnostics.core.common.LightweightUniqueMeasureIdentifier;
import com.dynatrace.diagnostics.portlets.chart.TreeStateAwareTableConfiguration;
import com.dynatrace.diagnostics.portlets.chart.dataset.DatasetUtils;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKey;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKeyFactory;
import com.dynatrace.diagnostics.portlets.chart.matrix.table.key.ColumnKeyProducer;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnGroup;
import com.dynatrace.diagnostics.sdk.units.Aggregation;
import com.dynatrace.diagnostics.sdk.units.AggregationTypes;
import com.dynatrace.diagnostics.sdk.units.DisplayRate;
import com.dynatrace.diagnostics.sdk.units.DisplayableUnit;
import com.dynatrace.diagnostics.server.shared.ChartSourceConfiguration;
import com.dynatrace.diagnostics.server.shared.chartprocessing.MeasureChartSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DynamicMeasureMatrixTableConfig extends TreeStateAwareTableConfiguration<DynamicMeasureMatrixRow>
	implements ColumnKeyProducer {
	
	/**
	 * Enummeration describing available styles within the column of a matrix table.
	 * They are applied to cells within the given column. Controlled columns are
	 * defined with the help of {@link ColumnKey}
	 */
	public enum ColumnStyle {
		BAR,
		/**
		 * text renderer
		 */
		TEXT,
		/**
		 * graphs icon
		 */
		ICON,
		/**
		 * graphs icon along with the numerical value
		 */
		ICON_TEXT
	};

	private static final String COLUMN_NAME_TEXT = "Agent/Monitor";
	private static final int COLUMN_NAME = 0;
    private static final String ATTRIBUTE_COLUMN_MODE = "columnmode";

	/**
	 * Column modes that define how column keys are built from the
	 * assigned chart source configurations.
	 */
	public enum ColumnMode {
		Measure,
		Metric
	}

	/**
	 * Measure is the default mode until a mode is set or restored.
	 */
	private ColumnMode columnMode = ColumnMode.Measure;

	private class StyledTableColumnComponent extends TableColumnComponent {

		private ColumnStyle style = ColumnStyle.TEXT;
		private static final String ATTRIBUTE_STYLE = "style";
		
		private ChartSourceConfiguration config;
		private List<ChartSourceConfiguration> configList = new ArrayList<ChartSourceConfiguration>(2);

		public ChartSourceConfiguration getConfig() {
			return config;
		}
		
		public void clearConfigs() {
			configList.clear();
		}

		public void addConfig(ChartSourceConfiguration config) {
			configList.add(config);
			// The most recently added config becomes the primary one, which is used for lookups,
			// sources and headers.
			this.config = config;
		}

		public void removeConfig(ChartSourceConfiguration config) {
			configList.remove(config);
			// Falls back to the first remaining config, or null once the column has none.
			this.config = configList.isEmpty() ? null : configList.get(0);
		}

		public ColumnKey getKey() {
			// The key is built from all configs under the current column mode, so it changes when
			// the mode changes.
			return createColumnKey(configList);
		}
		
		public List<ChartSourceConfiguration> getConfigs() {
			return Collections.unmodifiableList(configList);
		}

		public void setStyle(ColumnStyle style) {
			this.style = style;
		}

		public ColumnStyle getStyle() {
			return style;
		}
		
		@Override
		public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
			super.saveState(memento, mementoCache);
			memento.putEnum(ATTRIBUTE_STYLE, style);
			for (ChartSourceConfiguration config : configList) {
				mementoCache.addMementoChild(memento, config);
			}
		}
		
		@Override
		protected void restoreValidatedState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) {
			super.restoreValidatedState(memento, statefulObjectCache);
			style = memento.getEnum(ATTRIBUTE_STYLE, ColumnStyle.TEXT);
			// Configs are cleared first so that restoring twice does not add the same
			// configurations again.
			clearConfigs();
			MementoInterface[] configMementos = memento.getChildren("chartsource");
			for (MementoInterface mementoInterface : configMementos) {
				ChartSourceConfiguration chartSourceConfiguration = new ChartSourceConfiguration();
				chartSourceConfiguration.restoreState(mementoInterface, statefulObjectCache);
				addConfig(chartSourceConfiguration);
			}
		}
	}
	
	/**
	 * Sets the given column mode to the matrix table. All necessary updates then need
	 * to be performed internally to make sure the new column mode is taken into account.
	 * 
	 * @param columnMode the columnmode to be used. May not be <code>null</code>.
	 */
	public void setColumnMode(ColumnMode columnMode) {
		if (this.columnMode != columnMode) {
			this.columnMode = columnMode;
			
			//rebuild existing columns
			List<ChartSourceConfiguration> sourceConfigurations = getChartSourceConfigurations();
			List<TableColumnComponent> cols = getColumns();
			for (Iterator<TableColumnComponent> it = cols.iterator(); it.hasNext();) {
				StyledTableColumnComponent next = (StyledTableColumnComponent) it.next();
				// Only the name column has no configs, so it stays at position 0 while every
				// measure column is rebuilt.
				if (!next.getConfigs().isEmpty()) {
					it.remove();
				}	
			}
			recreateColumnGroups();
			// Re-adding regroups the configs under keys built with the new mode, so columns may
			// merge or split.
			for (ChartSourceConfiguration chartSourceConfiguration : sourceConfigurations) {
				addChartSource(chartSourceConfiguration);
			}
		}
	}
	
	public ColumnMode getColumnMode() {
		return columnMode;
	}

	/**
	 * Creates the configuration with its initial name column.
	 */
	public DynamicMeasureMatrixTableConfig() {
		// The name column must exist before the order is built, since every valid order starts
		// with it.
		addFirstColumn();
		adjustColumnOrder();
	}
		
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.portlets.chart.TreeStateAwareTableConfiguration#initializeTable()
	 */
	@Override
	protected void initializeTable() {
		setTableParameters("Dynamic Measure", COLUMN_NAME);
	}

	@Override
	protected TableColumnComponent createTableColumnComponentInstance() {
		return new StyledTableColumnComponent();
	}

	/**
	 * Returns the list of {@link ChartSourceConfiguration}s assigned to the columns
	 * of this configuration, in column order.
	 * 
	 * @return a new list of the controlled {@link ChartSourceConfiguration}s
	 */
	public List<ChartSourceConfiguration> getChartSourceConfigurations() {
		List<TableColumnComponent> cols = getColumns();
		List<ChartSourceConfiguration> list = new ArrayList<ChartSourceConfiguration>();
		for (TableColumnComponent tableColumnComponent : cols) {
			StyledTableColumnComponent col = (StyledTableColumnComponent) tableColumnComponent;
			list.addAll(col.getConfigs());
		}
		return list;
	}
	
	/**
	 * Adds the first and name containing column thus setting the initial state
	 * of the table.
	 * 
	 * The created column will not be moveable and later always remain of the first position
	 */
	private void addFirstColumn() {
		TableColumnComponent first = createTableColumnComponentInstance();
		first.setHeaderText(COLUMN_NAME_TEXT);
		first.setIndex(COLUMN_NAME);
		// The name column cannot be moved, which together with the order check keeps it at
		// position 0.
		first.setMoveable(false);
		first.setColumnFormat(TableColumnComponent.ColumnFormat.None);
		first.setAlign(TableColumnComponent.ColumnAlign.Left);
		first.setWidth(150);
		getColumns().add(first);
		createGroupForColumn(first);
	}
	
	/**
	 * Adds the given {@code ChartSourceConfiguration} to the column with the same key.
	 * If no such column exists, a new column is created for it and the column order
	 * is updated accordingly.
	 * 
	 * @param config may not be {@code null}
	 */
	public void addChartSource(ChartSourceConfiguration config) {
		// The count is read before the new column is added, so the new column gets the next free
		// index and lands last.
		int idx = getColumnCount();
		ColumnKey key = createColumnKey(config);
		for (TableColumnComponent col : getColumns()) {
			StyledTableColumnComponent styledCol = (StyledTableColumnComponent) col;
			// Configs whose key equals an existing column's key share that column instead of
			// getting a new one.
			if (styledCol.getKey().equals(key)) {
				styledCol.addConfig(config);
				return;
			}
		}
		StyledTableColumnComponent col = (StyledTableColumnComponent) createTableColumnComponentInstance();
		col.addConfig(config);
		col.setColumnFormat(TableColumnComponent.ColumnFormat.Decimal);
		col.setAlign(TableColumnComponent.ColumnAlign.Right);
		col.setIndex(idx);
		col.setHeaderText(key.getDisplayName());
		col.setWidth(100); 
		col.setMoveable(true);
		col.setTooltipText(key.getDisplayName());
		getColumns().add(col);
		createGroupForColumn(col);
		// This resets the display order to identity, so any earlier user reordering is replaced.
		adjustColumnOrder();
	}
	
	/**
	 * Returns the column associated with the given {@code ColumnKey}.
	 * 
	 * @param key the key to search for assigned columns. May not be <code>null</code>.
	 * @return the column associated with the given key or <code>null</code> if not found.
	 */
	public StyledTableColumnComponent getColumnByKey(ColumnKey key) {
		for (TableColumnComponent col : getColumns()) {
			StyledTableColumnComponent styledColumn = (StyledTableColumnComponent) col;
			if (styledColumn.getKey().equals(key)) {
				return styledColumn;
			}
		}
		return null;
	}
	
	/**
	 * Tries to remove the given config from the column associated with its key.
	 * In case this column has only one config assigned, the column will also be removed and
	 * the columns are adjusted accordingly.
	 */
	public void removeChartSource(ChartSourceConfiguration config) {
		List<TableColumnComponent> cols = getColumns();
		ColumnKey key = createColumnKey(config);
		// Sub Config Handling
		StyledTableColumnComponent column = getColumnByKey(key);
		if (column != null) {
			// A column shared by several configs only loses this config; the column stays and its
			// primary config moves to the first remaining one.
			if (column.getConfigs().size() > 1) {
				column.removeConfig(config);
			} else {
				// The linked map keeps display order, so the rebuilt column list follows what the
				// user saw. For example, display order 0,2,1 with column 2 deleted gives columns
				// renumbered 0,1 and the order 0,1.
				Map<Integer, StyledTableColumnComponent> map = new LinkedHashMap<Integer, StyledTableColumnComponent>(getColumnCount());
				int deleteIdx = -1;
				for (int i : getColumnOrder()) {
					StyledTableColumnComponent columnAt = (StyledTableColumnComponent) getColumnAt(i);
					// Matching uses the column's primary config UUID, not the key, so only the
					// column holding this exact configuration is dropped.
					if (columnAt.getConfig() != null && columnAt.getConfig().getUuid().equals(config.getUuid())) {
						deleteIdx = i;
					}
					map.put(i, columnAt);
				}
				// Only a match at index above zero removes anything, so the name column at 0 is
				// never deleted, and -1 (no match) leaves the columns untouched.
				if (deleteIdx > 0) {
					map.remove(deleteIdx);
					cols.clear();
					int[] newColOrder = new int[map.size()];
					int index = 0;
					for (Map.Entry<Integer, StyledTableColumnComponent> entry : map.entrySet()) {
						entry.getValue().setIndex(index);
						getColumns().add(entry.getValue());
						newColOrder[index] = index;
						index++;
					}
					recreateColumnGroups();
					setTableColumnOder(newColOrder);
				}
				// Prevent wrong sort
				if (getColumnIndexToSort() >= getColumnCount()) {
					setTableSorting(0, TableColumnComponent.SortDirection.None);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.Table#setTableColumnOder(int[])
	 */
	@Override
	public void setTableColumnOder(int[] order) {
		// An order that does not start with the name column, or does not cover every column, is
		// silently ignored. This keeps the name column first.
		if (order[0] != COLUMN_NAME || order.length != getColumnCount()) {
			return;
		}
		super.setTableColumnOder(order);
	}
	
	/**
	 * Adjust column order so that all added columns are in the right position.
	 * This method assumes that ALWAYS columns are added and never removed.
	 */
	private void adjustColumnOrder() {
		int[] order = new int[getColumnCount()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		// Prevent wrong sort
		if (getColumnIndexToSort() >= getColumnCount()) {
			setTableSorting(0, TableColumnComponent.SortDirection.None);
		}
		setTableColumnOder(order);
	}

	/**
	 * Creates a column group for the given {@code TableColumnComponent},
	 * named after its header text, and registers it.
	 * 
	 * @param first the column to be added to the new group
	 */
	private void createGroupForColumn(TableColumnComponent first) {
		// Every column gets its own group, named after the column header at creation time.
		TableColumnGroup group = new TableColumnGroup(first.getHeaderText(), "");
		group.addToList(first);
		getColumnGroups().add(group);
	}

	/**
	 * Replaces all column groups with one group per current column, in column order.
	 */
	private void recreateColumnGroups() {
		getColumnGroups().clear();
		for (TableColumnComponent column : getColumns()) {
			createGroupForColumn(column);
		}
	}
	
	/**
	 * Returns measured used for the column with given index. If the given index
	 * is out of bounds or no source has been assigned to that column, {@code null} is returned.
	 * 
	 * @param idx for which the measure is needed
	 * @return source measure related to the given index
	 */
	public MeasureChartSource getSourceForIndex(int idx) {
		// Only the upper bound is checked. The name column has no config and yields null.
		if (getColumnCount() > idx) {
			StyledTableColumnComponent col = (StyledTableColumnComponent) getColumnAt(idx);
			if (col.getConfig() != null) {
				return (MeasureChartSource) col.getConfig().getChartSource();
			}
		}
		return null;
	}
	
	/**
	 * Returns the column key for the given index. If the given index
	 * is out of bounds, {@code null} is returned.
	 * 
	 * @param idx for which the column key is needed
	 * @return key column key related to the given index
	 */
	public ColumnKey getColumnKeyForIndex(int idx) {
		if (getColumnCount() > idx) {
			StyledTableColumnComponent col = (StyledTableColumnComponent) getColumnAt(idx);
			return col.getKey();
		}
		return null;
	}
	
	/**
	 * Returns parent configuration related to the measured used for the column with given index. 
	 * If the given index is out of bounds or no source has been assigned to that column, 
	 * {@code null} is returned.
	 * 
	 * @param idx for which the parent configuration is needed
	 * @return parent chart source configuration related to the given index; {@code null} when not found 
	 * or out of bounds
	 */
	public UUID getParentConfigurationIdForIndex(int idx) {
		if (getColumnCount() > idx) {
			StyledTableColumnComponent col = (StyledTableColumnComponent) getColumnAt(idx);
			if (col.getConfig() != null) {
				return col.getConfig().getUuid();
			}
		}
		return null;
	}
	
	/**
	 * Returns the index of the column associated with the given measure. If not available, {@code -1} is returned.
	 * 
	 * @param id to be used for identification. May not be {@code null}.
	 * @return index or {@code -1} of not found.
	 */
	public int getIndexForMeasured(LightweightUniqueMeasureIdentifier id) {
		List<TableColumnComponent> cols = getColumns();
		for (int i = 0; i < cols.size(); i++) {
			StyledTableColumnComponent columnComponent = (StyledTableColumnComponent) cols.get(i);
			// The index is the position in the column list, not the display order, and only each
			// column's primary config is compared.
			if (columnComponent.getConfig() != null && ((MeasureChartSource) columnComponent.getConfig().getChartSource()).getLightweightUniqueMeasureIdentifier().equals(id)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the index of the column associated with the parent configuration id. If no such exists {@code -1} is returned.
	 * 
	 * @param id to get column index. May not be {@code null}.
	 * @return index or {@code -1} of not found.
	 */
	public int getIndexForParentConfiguratonId(UUID id) {
		List<TableColumnComponent> cols = getColumns();
		for (int i = 0; i < cols.size(); i++) {
			StyledTableColumnComponent columnComponent = (StyledTableColumnComponent) cols.get(i);
			// Only each column's primary config is compared, so a config sharing a column with
			// others can report -1.
			if (columnComponent.getConfig() != null && columnComponent.getConfig().getUuid().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.Table#compare(java.lang.Object, java.lang.Object, int)
	 */
	public int compare(DynamicMeasureMatrixRow e1, DynamicMeasureMatrixRow e2, int columnIndex) {
		Object obj1 = getValueForColumn(e1, columnIndex);
		Object obj2 = getValueForColumn(e2, columnIndex);
        // The name column yields strings and other columns yield boxed doubles. With
        // Double.compareTo, NaN sorts after every number. Values that are not comparable are
        // treated as equal.
        if (obj1 instanceof Comparable<?>) {
            return ((Comparable<Object>) obj1).compareTo(obj2);
        }
		return 0;
	}
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.Table#getValueForColumn(java.lang.Object, int)
	 */
	@Override
	public Object getValueForColumn(DynamicMeasureMatrixRow obj, int columnIndex) {
		switch (columnIndex) {
			case COLUMN_NAME:
				return obj.getName();

			default:
				double value = Double.NaN;
				ColumnKey key = getColumnKeyForIndex(columnIndex);
				// Group rows show the aggregated value over their children, and other rows show
				// their own value for the key.
				value = obj.isAgentGroupType() ? obj.getAggregatedValue(key) : obj.getValue(key);
				return value;
		}
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.Table#getFormattedValueForColumnUntyped(java.lang.Object, int)
	 */
	@Override
	public String getFormattedValueForColumnUntyped(Object obj, int columnIndex) {
		return getFormattedValueForColumn((DynamicMeasureMatrixRow) obj, columnIndex);
	}

	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.sdk.ui.components.table.TreeTable#getFormattedValueForColumn(java.lang.Object, int)
	 */
	@Override
	public String getFormattedValueForColumn(DynamicMeasureMatrixRow obj, int columnIndex) {
		Object value = getValueForColumn(obj, columnIndex);
		if (columnIndex == COLUMN_NAME) {
			return value.toString();
		}
		Number val = (Number) value;
		ColumnKey key = getColumnKeyForIndex(columnIndex);
		// The key is null when the index is beyond the last column.
		if (key == null) {
			return "";
		}
		List<ChartSourceConfiguration> configs = key.getConfigs();
		// Aggregated group rows have no configuration of their own; format with a child row instead
		if (obj.isAgentGroupType() && !obj.getChildrenRows().isEmpty()) {
			DynamicMeasureMatrixRow replacement = null;
			for (DynamicMeasureMatrixRow childRow : obj.getChildrenRows()) {
				// pick the last child with matching config
				if (childRow.getChartSourceConfiguration(key) != null) {
					replacement = childRow;
				}
			}
			if (replacement == null) {
				replacement = obj.getChildrenRows().get(0);
			}
			obj = replacement;
		}
		// NaN values and columns without configs are shown as empty text.
		if (configs.isEmpty() || Double.isNaN(val.doubleValue())) {
			return "";
		}

		ChartSourceConfiguration chartSourceConfiguration = obj.getChartSourceConfiguration(key);
		if (chartSourceConfiguration == null) {
			return "";
		}
		MeasureChartSource source = (MeasureChartSource) chartSourceConfiguration.getChartSource();
		Aggregation aggregation = Aggregation.Avg;
		DisplayRate rate = null;
		DisplayableUnit displayableUnit = null;
		displayableUnit = chartSourceConfiguration.getUnit();
		boolean sourceSupportsRate = source.isRateSupported();
		// A display rate is applied only when the source supports rates and aggregates by average.
		// Otherwise the rate stays null.
		boolean aggrSupportsRate = AggregationTypes.AVG.equals(source.getAggregationType());
		if (sourceSupportsRate && aggrSupportsRate) {
			rate = chartSourceConfiguration.getDisplayRate();
		}
		return DatasetUtils.format(val.doubleValue(), displayableUnit, aggregation, rate);
	}
	
	public void setColumnStyle(ColumnKey key, ColumnStyle style) {
		StyledTableColumnComponent column = getColumnByKey(key);
		if (column != null) {
			column.setStyle(style);
		}
	}

	public ColumnStyle getColumnStyle(ColumnKey key) {
		StyledTableColumnComponent column = getColumnByKey(key);
		if (column != null) {
			return column.getStyle();
		}
		// Columns without a match report the default text style.
		return ColumnStyle.TEXT;
	}

	
	@Override
	public void restoreState(MementoInterface memento, StatefulObjectCacheInterface statefulObjectCache) throws IllegalArgumentException {
		MementoInterface[] columnMementos = memento.getChildren("column");
		// Only the name column built by the constructor is kept. Its memento at position 0 is
		// skipped below for that reason.
		if (getColumnCount() > 1) {
			getColumns().subList(1, getColumnCount()).clear();
		}
		this.getColumnGroups().clear();
		for (int i = 1; i < columnMementos.length; i++) {
			StyledTableColumnComponent colComponent = new StyledTableColumnComponent();
			colComponent.restoreState(columnMementos[i], statefulObjectCache);
			colComponent.setAlign(TableColumnComponent.ColumnAlign.Right);
			if (colComponent.getConfig() != null) {
				// The header comes from the chart source name rather than the key's display name
				// used when columns are added.
				colComponent.setHeaderText(colComponent.getConfig().getChartSource().getName());
			} else {
				colComponent.setHeaderText("");
			}
			this.getColumns().add(colComponent);
			createGroupForColumn(colComponent);
		}
		// Columns must exist before the superclass restores column order and sorting, which refer
		// to them by index.
		super.restoreState(memento, statefulObjectCache);
		// The current mode is the default when the memento holds no column mode.
		columnMode = memento.getEnum(ATTRIBUTE_COLUMN_MODE, columnMode);
	}
	
	@Override
	public void saveState(MementoInterface memento, MementoCacheInterface mementoCache) {
		super.saveState(memento, mementoCache);
		memento.putEnum(ATTRIBUTE_COLUMN_MODE, columnMode);
	}

	public ColumnKey createColumnKey(ChartSourceConfiguration config) {
		// The same config can yield different keys depending on the current column mode.
		return ColumnKeyFactory.createColumnKey(columnMode, config);
	}
	
	public ColumnKey createColumnKey(List<ChartSourceConfiguration> config) {
		return ColumnKeyFactory.createColumnKey(columnMode, config);
	}
}
