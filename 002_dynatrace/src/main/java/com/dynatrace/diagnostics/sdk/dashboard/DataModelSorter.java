package com.dynatrace.diagnostics.sdk.dashboard;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * Sorts the records of the data model of a data provider by a column: {@link #sort(int, int)}
 * takes the column and the SWT direction ({@link SWT#UP}, {@link SWT#DOWN} or {@link SWT#NONE}),
 * tells {@link #columnSortChanged(int, int)} and sorts the model's list by
 * {@link #compareData(int, Object, Object)}.
 */
public abstract class DataModelSorter<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected transient DataProviderInterface dataProvider;
	private int columnIndex = -1;
	private int direction = SWT.NONE;

	protected DataModelSorter(DataProviderInterface dataProvider) {
		this.dataProvider = dataProvider;
	}

	/** Compares two records by the column. */
	protected abstract int compareData(int columnIndex, T data1, T data2);

	/** The sort column or direction has changed (e.g. to store it). */
	protected void columnSortChanged(int columnIndex, int direction) {
	}

	/** Takes the sort column and direction of the table configuration, without sorting. */
	public void setSortParameters(TableConfiguration<?> tableConfiguration) {
		this.columnIndex = tableConfiguration.getColumnIndexToSort();
		SortDirection sortDirection = tableConfiguration.getColumnSortDirection();
		this.direction = sortDirection == null ? SWT.NONE : sortDirection.getSwtDirection();
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public int getDirection() {
		return direction;
	}

	/** The sort direction of the SWT direction. */
	public static SortDirection convertDirection(int direction) {
		switch (direction) {
		case SWT.UP:
			return SortDirection.Up;
		case SWT.DOWN:
			return SortDirection.Down;
		default:
			return SortDirection.None;
		}
	}

	/** The data model whose records are sorted: the data provider's; null without one. */
	protected DataModelInterface<?> getDataModel() {
		return dataProvider == null ? null : dataProvider.getDataModel();
	}

	/** Sorts the records anew by the current column and direction, e.g. after new data came. */
	public void sort() {
		sort(columnIndex, direction);
	}

	/** Sorts the records of the data model by the column, in the SWT direction. */
	@SuppressWarnings("unchecked")
	public void sort(final int columnIndex, final int direction) {
		this.columnIndex = columnIndex;
		this.direction = direction;
		columnSortChanged(columnIndex, direction);
		DataModelInterface<?> dataModel = getDataModel();
		if (direction == SWT.NONE || dataModel == null) {
			return;
		}
		Object data = dataModel.getData();
		if (data instanceof List) {
			Comparator<T> comparator = new Comparator<T>() {
				@Override
				public int compare(T data1, T data2) {
					int c = compareData(columnIndex, data1, data2);
					return direction == SWT.DOWN ? -c : c;
				}
			};
			synchronized (dataModel) {
				Collections.sort((List<T>) data, comparator);
			}
		}
	}
}
