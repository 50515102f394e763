package com.dynatrace.diagnostics.sdk.ui.components.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named group of the columns of a table (e.g. "Execution Time" with sum, min, max, avg), by
 * which the columns are shown and hidden together. A column added with a description gets it as
 * its tooltip.
 */
public class TableColumnGroup {

	private final String identifier;
	private final String name;
	private final List<TableColumnComponent> columns = new ArrayList<TableColumnComponent>();
	private ValueGroup valueGroup;
	private String description;

	/**
	 * @param identifier the key of the group
	 * @param name the text the group is shown with
	 */
	public TableColumnGroup(String identifier, String name) {
		this.identifier = identifier;
		this.name = name;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getName() {
		return name;
	}

	/** The headline of the group in details; its name unless set. */
	public String getDescription() {
		return description != null ? description : name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void addToList(TableColumnComponent column) {
		columns.add(column);
	}

	public void addToList(TableColumnComponent column, String description) {
		column.setTooltipText(description);
		columns.add(column);
	}

	public void addAll(List<TableColumnComponent> columns) {
		this.columns.addAll(columns);
	}

	public boolean contains(TableColumnComponent column) {
		return columns.contains(column);
	}

	public List<TableColumnComponent> getColumns() {
		return Collections.unmodifiableList(columns);
	}

	/**
	 * The columns of the group for a row; subclasses may leave out columns that do not apply to
	 * it. All columns by default.
	 */
	public List<TableColumnComponent> getColumns(Object row) {
		return getColumns();
	}

	/** The matrix the group's columns are shown in as one row; null if none. */
	public ValueGroup getValueGroup() {
		return valueGroup;
	}

	public void setValueGroup(ValueGroup valueGroup) {
		this.valueGroup = valueGroup;
	}

	/** Shows or hides all columns of the group. */
	public void setHidden(boolean hidden) {
		for (TableColumnComponent column : columns) {
			column.setHidden(hidden);
		}
	}
}
