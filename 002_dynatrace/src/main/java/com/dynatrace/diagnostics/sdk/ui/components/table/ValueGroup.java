package com.dynatrace.diagnostics.sdk.ui.components.table;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows several column groups of a table as one small matrix (e.g. in a tooltip): one row per
 * group (e.g. "Time [ms]", "CPU Time [ms]"), one column per value (e.g. Avg, Min, Max, Sum).
 * Each row's groups must hold a column per value, in the values' order.
 */
public class ValueGroup {

	private static final class Row {
		final String title;
		final ArrayList<TableColumnComponent> columns;

		Row(String title, ArrayList<TableColumnComponent> columns) {
			this.title = title;
			this.columns = columns;
		}
	}

	private final String valueGroupTitle;
	private final String[] values;
	private final List<Row> rows = new ArrayList<Row>();

	public ValueGroup(String valueGroupTitle, String[] values) {
		this.valueGroupTitle = valueGroupTitle;
		this.values = values.clone();
	}

	/**
	 * Adds the columns of the group as a row and makes this the group's value group.
	 *
	 * @param unit shown after the row's title; null or empty for none
	 * @param description what the row's values are; the matrix does not show it
	 */
	public void addValueColumns(String title, String unit, String description, TableColumnGroup group) {
		String rowTitle = unit == null || unit.length() == 0 ? title : title + " [" + unit + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		rows.add(new Row(rowTitle, new ArrayList<TableColumnComponent>(group.getColumns())));
		group.setValueGroup(this);
	}

	/**
	 * Adds the columns of the group as a row, as {@link #addValueColumns(String, String, String, TableColumnGroup)},
	 * with a description per column: each becomes the tooltip of the column of the same index.
	 */
	public void addValueColumns(String title, String unit, String[] descriptions, TableColumnGroup group) {
		addValueColumns(title, unit, (String) null, group);
		List<TableColumnComponent> columns = group.getColumns();
		for (int i = 0; i < columns.size() && i < descriptions.length; i++) {
			columns.get(i).setTooltipText(descriptions[i]);
		}
	}

	public String getValueGroupTitle() {
		return valueGroupTitle;
	}

	/** The names of the values, one per column. */
	public String[] getValues() {
		return values.clone();
	}

	/** The number of values. */
	public int getSize() {
		return values.length;
	}

	public int getRowSize() {
		return rows.size();
	}

	public String getTitle(int rowIndex) {
		return rows.get(rowIndex).title;
	}

	public ArrayList<TableColumnComponent> getColumnComponents(int rowIndex) {
		return rows.get(rowIndex).columns;
	}
}
