package com.dynatrace.diagnostics.server.shared.reporting;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implementation of the {@link DataTableInterface} to represent a simple table.
 * 
 */
public class ReportTable extends AbstractReportTable {

	private int rowCount = 0;
	private List<String> columnHeaders;
	/**
	 * Sorted in place when applySorting is set, so the caller's list is reordered too.
	 */
	private final List<?> rows;
	private int colCount = 0;
	private DataTableInterface.SortDir sortDirection;
	private String name;
	private int sortColumnIndex;
	private int[] columnMapping;

	public ReportTable(TableConfiguration<Object> config, List<?> rows, boolean applySorting) {
		super(config);

		// Indexed by configuration column index, before hidden columns are dropped.
		BitSet equalValues = checkEqualColumns(rows);
		this.rows = rows;
		int columnCount = 0;
		List<String> headerStrings = new ArrayList<String>();
		TableColumnComponent col;
		int[] columnOrder = config.getColumnOrder(); // put this in variable
														// instead of calling
														// it over and over
														// again
		String columnHeaderText;

		for (int i = 0; i < config.getColumns().size(); i++) {

			// columnOrder maps display position i to the configuration index.
			int originalIndex = columnOrder[i]; // store the original index of
												// the column
			col = config.getColumns().get(originalIndex);

			// skip 'hidden' columns
			if (col.isHidden()) {
				continue;
			}
			// 1-based position among visible columns, the same numbering that col uses in getData.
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

		columnMapping = getMappingWithoutHiddenColumns(config);

		this.colCount = columnCount;

		// Fixed at construction. setRowCount can change it independently of the rows list.
		this.rowCount = rows.size();
		this.columnHeaders = headerStrings;

		// sorting
		this.sortColumnIndex = config.getColumnIndexToSort();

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

		if (applySorting) {
			sortRows(sortColumnIndex, sortDirection);
		}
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
	@Override
	public String getData(int col, int row) {
		// get the actual column, since we have concealed hidden ones
		int realColumnIndex = columnMapping[col - 1];

		Object rowData = rows.get(row - 1);
		String value = tableConfig.getFormattedValueForColumn(rowData, realColumnIndex);
		// An empty formatted value falls back to the detail value.
		if ("".equals(value)) {
			value = tableConfig.getFormattedDetailValueForColumn(rowData, realColumnIndex);
		}
		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getRawData(int col, int row) {
		// get the actual column, since we have concealed hidden ones
		int realColumnIndex = columnMapping[col - 1];

		Object rowData = rows.get(row - 1);
		Object value = tableConfig.getValueForColumn(rowData, realColumnIndex);
		if ("".equals(value)) {
			value = tableConfig.getFormattedDetailValueForColumn(rowData, realColumnIndex);
		}
		return value;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getSortColumnIdx() {
		// get to the real column index
		for (int i = 0; i < columnMapping.length; i++) {
			// Converts to a 1-based visible position. If the sort column is hidden, the
			// configuration index is returned unchanged.
			if (columnMapping[i] == sortColumnIndex) {
				return i + 1;
			}
		}
		return sortColumnIndex;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSortColumnIdx(int column) {
		// Values beyond the visible columns are stored as they are, without mapping.
		if (column > columnMapping.length) {
			this.sortColumnIndex = column;
		} else {
			this.sortColumnIndex = columnMapping[column - 1];
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSortDir(DataTableInterface.SortDir direction) {
		this.sortDirection = direction;
	}

	/**
	 * Sorts the rows using the given column and direction.
	 * 
	 * @param column
	 * @param direction
	 */
	private void sortRows(final int column, DataTableInterface.SortDir direction) {
		sort(direction, column, this.rows, this.tableConfig);
	}

	@SuppressWarnings("unchecked")
	public static void sort(DataTableInterface.SortDir direction, final int column, final List<?> rows, final TableConfiguration<Object> tableConfig) {
		// -1 means no sort column.
		if (direction == DataTableInterface.SortDir.none || column == -1){
			return;
		}
		// Descending order is obtained by negating the configuration's comparison.
		final int sign = (direction == DataTableInterface.SortDir.down) ? -1 : 1;
		Collections.sort((List<Object>) rows, new Comparator<Object>() {

			@Override
			public int compare(Object o1, Object o2) {
				return sign * tableConfig.compare(o1, o2, column);
			}
		});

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
	public String getLink(int col, int row, String prefix) {

		// get the actual column, since we have concealed hidden ones
		int realColumnIndex = columnMapping[col - 1];

		Object rowData = rows.get(row - 1);

		return getLinkBase(rowData, realColumnIndex, prefix);
	}
}
