package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.TreeNodeInterface;
import com.dynatrace.diagnostics.util.KeyValuePair;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the {@link DataTableInterface} to represent a tree table.
 * 
 */
public class ReportTreeTable extends AbstractReportTable {

	private List<String> columnHeaders;

	private int colCount = 0;
	private List<KeyValuePair<Integer, TreeNodeInterface>> rows;
	private DataTableInterface.SortDir sortDirection;
	private String name;
	private boolean showLevelColumn;
	private int[] columnMapping;

	public ReportTreeTable(TableConfiguration<Object> config, TreeNodeInterface rows, int maxLevels, int maxRows, boolean showLevelColumn) {
		super(config);

		// Computed over every node below the root (the rows), not limited by maxLevels or maxRows.
		BitSet equalValues = null;
		List<Object> collectedRows = new ArrayList<Object>();

		for (Iterator<TreeNodeInterface> iterator = rows.getSubPath().iterator(); iterator.hasNext();) {
			TreeNodeInterface currentNode = iterator.next();
			collectedRows.add(currentNode.getData());
		}
		equalValues = checkEqualColumns(collectedRows);

		int columnCount = 0;
		List<String> headerStrings = new ArrayList<String>();
		TableColumnComponent col;
		int originalIndex;

		String columnHeaderText;

		// The level column takes visible position 1 and shifts every other column by one.
		if (showLevelColumn) {
			columnCount++;
			headerStrings.add("Level");
		}

		int[] columnOrder = config.getColumnOrder(); // put this in variable
		// instead of calling
		// it over and over
		// again
		for (int i = 0; i < config.getColumns().size(); i++) {

			originalIndex = columnOrder[i]; // store the original index of the
			// column
			col = config.getColumns().get(originalIndex);

			// skip 'hidden' columns
			if (col.isHidden()) {
				continue;
			}

			columnCount++;

			columnHeaderText = getColumnHeader(col);
			if (equalValues.get(originalIndex)) {
				// the first column is never marked as having equal values
				if (originalIndex != 0) {
					equalValueColumns.add(columnCount);
				}
			}
			headerStrings.add(columnHeaderText);
		}

		this.showLevelColumn = showLevelColumn;
		this.colCount = columnCount;

		columnMapping = new int[colCount];
		int[] mappingWithoutHiddenColumns = getMappingWithoutHiddenColumns(config);
		// With the level column, slot 0 stays 0. getRawData and getLink handle col 1 before
		// consulting the mapping.
		System.arraycopy(mappingWithoutHiddenColumns, 0, columnMapping, (showLevelColumn ? 1 : 0), mappingWithoutHiddenColumns.length);

		this.columnHeaders = headerStrings;

		// The root itself is not a row; its children start at level 1.
		this.rows = collectRows(rows, new ArrayList<KeyValuePair<Integer, TreeNodeInterface>>(), 1, maxLevels, maxRows);

		switch (config.getColumnSortDirection()) {
		case Down:
			this.sortDirection = DataTableInterface.SortDir.down;
			break;
		case Up:
			this.sortDirection = DataTableInterface.SortDir.up;
			break;
		default:
			this.sortDirection = DataTableInterface.SortDir.none;
			break;
		}
	}

	private List<KeyValuePair<Integer, TreeNodeInterface>> collectRows(TreeNodeInterface node, List<KeyValuePair<Integer, TreeNodeInterface>> rows, int level, int maxLevel, int maxRows) {
		if (level > maxLevel) {
			setLevelsCutOff(-1);
			return rows;
		}

		for (TreeNodeInterface currentNode : node.getChildrenList()) {
			// maxRows bounds the total number of rows collected across all nested calls.
			// The limit was reached: record the cut-off and drop this node's remaining children.
			if (rows.size() >= maxRows) {
				setLinesCutOff(-1);
				return rows;
			}

			rows.add(new KeyValuePair<Integer, TreeNodeInterface>(level, currentNode));
			if (currentNode.getChildrenCount() > 0) {
				rows = collectRows(currentNode, rows, level + 1, maxLevel, maxRows);
			}
		}

		return rows;
	}

	@Override
	public int getColCount() {
		return colCount;
	}

	@Override
	public List<String> getColumns() {
		return columnHeaders;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getData(int col, int row) {
		Object value = getRawData(col, row);
		// get the actual column, since we have concealed hidden ones
		int realColumnIndex = columnMapping[col - 1];

		return tableConfig.formatValueForColumn(value, realColumnIndex);
	}

	public Object getRawData(int col, int row) {
		KeyValuePair<Integer, TreeNodeInterface> rowData = rows.get(row - 1);
		TreeNodeInterface node = rowData.getValue();
		Integer level = rowData.getKey();

		if (showLevelColumn) {
			if (col == 1) {
				// this is the level column
				return level.toString();
			}
		}
		// get the actual column, since we have concealed hidden ones
		int realColumnIndex = columnMapping[col - 1];

		Object value = null;
		// An index at or beyond the configuration's column count yields null.
		if (realColumnIndex < tableConfig.getColumnCount()) {
			value = tableConfig.getValueForColumn(node.getData(), realColumnIndex);
			// A null or empty value falls back to the detail value.
			if (value == null || "".equals(value)) {
				value = tableConfig.getFormattedDetailValueForColumn(node.getData(), realColumnIndex);
			}
		}
		return value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	/**
	 * {@inheritDoc}
	 */
	public int getSortColumnIdx() {
		// get to the real column index
		for (int i = showLevelColumn ? 1 : 0; i < columnMapping.length; i++) {
			if (columnMapping[i] == tableConfig.getColumnIndexToSort()) {
				return i + 1;
			}
		}
		return tableConfig.getColumnIndexToSort();
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSortDir(DataTableInterface.SortDir direction) {
		this.sortDirection = direction;
	}

	/**
	 * {@inheritDoc}
	 */
	public DataTableInterface.SortDir getSortDirection() {
		return sortDirection;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDatatype(int column) {
		switch (getColumnFormat(column)) {
		case Integer:
		case Decimal:
		case Scientific:
		case Bytes:
			return "number"; //$NON-NLS-1$
		default:
			return "string"; //$NON-NLS-1$
		}
	}

	@Override
	protected TableColumnComponent.ColumnFormat getColumnFormat(int col) {
		// get the actual column, since we have concealed hidden ones
		int realColumnIndex = columnMapping[col - 1];

		return tableConfig.getColumnAt(realColumnIndex).getColumnFormat();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getLink(int col, int row, String prefix) {
		TreeNodeInterface node = rows.get(row - 1).getValue();

		if (showLevelColumn) {
			if (col == 1) {
				// this is the level column
				return "";
			}
		}

		// get the actual column, since we have concealed hidden ones
		int realColumnIndex = columnMapping[col - 1];

		return getLinkBase(node.getData(), realColumnIndex, prefix);
	}
}
