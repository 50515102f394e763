package com.dynatrace.diagnostics.sdk.ui.components.table;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;

/**
 * Sorts the list of records a table shows, by a column of its {@link TableConfiguration}:
 * {@link #sort(int, int)} takes the column and the direction ({@link #ASCENDING},
 * {@link #DESCENDING} or {@link #NONE}; the SWT constants {@link SWT#UP} and {@link SWT#DOWN} are
 * taken as well), keeps both in the configuration and sorts {@link #getData()} in place. A table
 * the manager is given to ({@code VirtualTableComponent.enableSorting}) is told to show the new
 * order.
 */
public abstract class TableSortManager<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int NONE = 0;
	public static final int DESCENDING = 1;
	public static final int ASCENDING = 2;

	/** The configuration whose columns compare the records; subclasses may return another one. */
	protected TableConfiguration<T> tableConfiguration;

	private transient List<Runnable> sortListeners = new ArrayList<Runnable>();

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		sortListeners = new ArrayList<Runnable>();
	}

	protected TableSortManager() {
	}

	protected TableSortManager(TableConfiguration<T> tableConfiguration) {
		this.tableConfiguration = tableConfiguration;
	}

	/** The records to sort; sorted in place. */
	public abstract List<T> getData();

	public TableConfiguration<T> getTableConfiguration() {
		return tableConfiguration;
	}

	/** The direction of one of {@link #ASCENDING}, {@link #DESCENDING}, {@link #NONE}, {@link SWT#UP}, {@link SWT#DOWN}. */
	public static SortDirection toSortDirection(int direction) {
		switch (direction) {
		case ASCENDING:
		case SWT.UP:
			return SortDirection.Up;
		case DESCENDING:
		case SWT.DOWN:
			return SortDirection.Down;
		default:
			return SortDirection.None;
		}
	}

	/** Sorts by the column in the direction (see {@link #toSortDirection(int)}). */
	public void sort(int columnIndex, int direction) {
		sort(columnIndex, toSortDirection(direction));
	}

	public void sort(int columnIndex, SortDirection direction) {
		TableConfiguration<T> configuration = getTableConfiguration();
		if (configuration != null) {
			configuration.setColumnIndexToSort(columnIndex);
			configuration.setColumnSortDirection(direction);
		}
		sort();
	}

	/** Sorts the records again by the sort column and direction of the configuration. */
	public void sort() {
		sortData();
		for (Runnable listener : new ArrayList<Runnable>(sortListeners)) {
			listener.run();
		}
	}

	/** Sorts the records without telling anybody. */
	public void sortData() {
		TableConfiguration<T> configuration = getTableConfiguration();
		List<T> data = getData();
		if (configuration == null || data == null || data.size() < 2) {
			return;
		}
		final int column = configuration.getColumnIndexToSort();
		SortDirection direction = configuration.getColumnSortDirection();
		if (column < 0 || direction == null || direction == SortDirection.None) {
			return;
		}
		final int sign = direction == SortDirection.Down ? -1 : 1;
		Collections.sort(data, (a, b) -> sign * compare(column, a, b));
	}

	/** Compares two records by the column; nulls first. */
	public int compare(int columnIndex, T e1, T e2) {
		if (e1 == e2) {
			return 0;
		}
		if (e1 == null) {
			return -1;
		}
		if (e2 == null) {
			return 1;
		}
		return getTableConfiguration().compare(e1, e2, columnIndex);
	}

	/** The column index to sort by now (-1 for none). */
	public int getColumnIndexToSort() {
		TableConfiguration<T> configuration = getTableConfiguration();
		return configuration == null ? -1 : configuration.getColumnIndexToSort();
	}

	public SortDirection getSortDirection() {
		TableConfiguration<T> configuration = getTableConfiguration();
		return configuration == null ? SortDirection.None : configuration.getColumnSortDirection();
	}

	/** Runs after every {@link #sort()}, e.g. to refresh the table. */
	public void addSortListener(Runnable listener) {
		if (listener != null && !sortListeners.contains(listener)) {
			sortListeners.add(listener);
		}
	}

	public void removeSortListener(Runnable listener) {
		sortListeners.remove(listener);
	}
}
