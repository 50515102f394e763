package com.dynatrace.diagnostics.sdk.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.SortDirection;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * Sorts the rows of a table in place, by the sort column and direction of its configuration and
 * the configuration's comparison of that column.
 *
 * @param <T> the type of the rows
 */
public abstract class TableDataSorter<T> implements Sortable {

	private final TableConfiguration<T> tableConfiguration;

	public TableDataSorter(TableConfiguration<T> tableConfiguration) {
		this.tableConfiguration = tableConfiguration;
	}

	/** the live list of rows to sort */
	protected abstract List<?> getData();

	/** what the sort synchronizes on */
	protected abstract Object getSynchLock();

	@Override
	public void sort(int column, int direction) {
		tableConfiguration.setColumnIndexToSort(column);
		tableConfiguration.setColumnSortDirection(toSortDirection(direction));
		sort();
	}

	/** Sorts nothing while no column or direction is set. */
	@Override
	@SuppressWarnings("unchecked")
	public void sort() {
		Comparator<Object> comparator = createComparator(tableConfiguration);
		if (comparator == null) {
			return;
		}
		synchronized (getSynchLock()) {
			Collections.sort((List<Object>) getData(), comparator);
		}
	}

	/** The comparison of the configuration's sort column and direction; null if none is set. */
	static Comparator<Object> createComparator(final TableConfiguration<?> configuration) {
		final int column = configuration.getColumnIndexToSort();
		final SortDirection direction = configuration.getColumnSortDirection();
		if (column < 0 || column >= configuration.getColumnCount() || direction == null || direction == SortDirection.None) {
			return null;
		}
		return new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				int result = configuration.compareUntyped(o1, o2, column);
				return direction == SortDirection.Down ? -result : result;
			}
		};
	}

	static SortDirection toSortDirection(int swtDirection) {
		for (SortDirection direction : SortDirection.values()) {
			if (direction.getSwtDirection() == swtDirection) {
				return direction;
			}
		}
		return SortDirection.None;
	}
}
