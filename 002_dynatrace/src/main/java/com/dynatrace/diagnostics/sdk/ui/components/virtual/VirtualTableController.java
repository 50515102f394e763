package com.dynatrace.diagnostics.sdk.ui.components.virtual;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

import org.eclipse.swt.graphics.Image;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the rows of a {@link VirtualTableComponent}: {@link #getModelData()} gives them,
 * {@link #refresh()} fetches them again, and {@link #getData()} returns them sorted by the sort
 * column and direction of the table configuration.
 */
public abstract class VirtualTableController<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected TableConfiguration<T> tableConfiguration;
	private transient List<T> data;

	/** For controllers that set {@link #tableConfiguration} later. */
	protected VirtualTableController() {
	}

	public VirtualTableController(TableConfiguration<T> tableConfig) {
		this.tableConfiguration = tableConfig;
	}

	/** The rows to show, in any order. */
	public abstract List<T> getModelData();

	public TableConfiguration<T> getTableConfig() {
		return tableConfiguration;
	}

	/** The rows, sorted; fetched on first use and by {@link #refresh()}. */
	public List<T> getData() {
		if (data == null) {
			refresh();
		}
		return data;
	}

	/** Fetches the rows from the model data again and sorts them. */
	protected void sortData() {
		refresh();
	}

	public void refresh() {
		List<T> modelData = getModelData();
		data = modelData == null ? new ArrayList<T>() : new ArrayList<T>(modelData);
		sort();
	}

	/** Whether the rows are sorted; controllers that keep the order of their model say no. */
	public boolean isSortable() {
		return true;
	}

	/** Sorts the rows by the sort column and direction of the configuration. */
	public void sort() {
		if (data == null || tableConfiguration == null || !isSortable()) {
			return;
		}
		final int column = tableConfiguration.getColumnIndexToSort();
		final SortDirection direction = tableConfiguration.getColumnSortDirection();
		if (direction == null || direction == SortDirection.None || !tableConfiguration.isSortable(column)) {
			return;
		}
		Comparator<T> comparator = (a, b) -> tableConfiguration.compare(a, b, column);
		Collections.sort(data, direction == SortDirection.Down ? comparator.reversed() : comparator);
	}

	/**
	 * The image of the cell; null to leave it to the table's own label provider.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * The text of the cell; null to leave it to the table configuration.
	 */
	public String getColumnText(Object element, int columnIndex) {
		return null;
	}

	public void sort(int columnIndex, SortDirection direction) {
		tableConfiguration.setColumnIndexToSort(columnIndex);
		tableConfiguration.setColumnSortDirection(direction);
		sort();
	}
}
