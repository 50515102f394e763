package com.dynatrace.diagnostics.sdk.ui.components.table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

import com.dynatrace.diagnostics.sdk.ui.components.tree.DefaultAndFilter;

/**
 * Gives the rows of a table that pass a text filter over their visible cell texts; the rows to
 * filter come from {@link #getUnfilteredData()}. {@link #filter()} filters them anew.
 */
public abstract class FilterableTableContentProvider<T> implements IStructuredContentProvider {

	protected final TableConfiguration<T> tableConfiguration;
	protected final DefaultAndFilter filter = new DefaultAndFilter();
	private List<T> filteredData = new ArrayList<T>();

	public FilterableTableContentProvider(TableConfiguration<T> tableConfiguration) {
		this.tableConfiguration = tableConfiguration;
	}

	/** All rows, before filtering. */
	public abstract List<T> getUnfilteredData();

	public TableConfiguration<T> getTableConfiguration() {
		return tableConfiguration;
	}

	/** Keeps the rows that contain every word of the text. */
	public void applyFilter(String text) {
		filter.clear();
		filter.addFilter(text);
		filter();
	}

	public void clearFilter() {
		filter.clear();
		filter();
	}

	/** Filters the rows anew. */
	public void filter() {
		List<T> result = new ArrayList<T>();
		List<T> all = getUnfilteredData();
		if (all != null) {
			for (T element : all) {
				if (!filter.isActive() || isMatching(element)) {
					result.add(element);
				}
			}
		}
		filteredData = result;
	}

	/** Whether the row passes the filter: its visible cell texts hold every word. */
	protected boolean isMatching(Object element) {
		return filter.accepts(tableConfiguration.getLabelsOfVisibleColumnsUntyped(element));
	}

	/** The rows that passed the last filtering. */
	public List<T> getFilteredData() {
		return filteredData;
	}

	public int getItemCount() {
		return filteredData.size();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		return filteredData.toArray();
	}
}
