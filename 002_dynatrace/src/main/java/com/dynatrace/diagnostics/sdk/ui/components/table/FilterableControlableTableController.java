package com.dynatrace.diagnostics.sdk.ui.components.table;

import java.util.List;

/**
 * A {@link ControlableTableController} whose rows are those of a
 * {@link FilterableTableContentProvider} that pass its text filter.
 */
public class FilterableControlableTableController<T> extends ControlableTableController<T> {

	private static final long serialVersionUID = 1L;

	private final transient FilterableTableContentProvider<T> filterProvider;

	public FilterableControlableTableController(TableConfiguration<T> tableConfig, boolean singleControlable,
			FilterableTableContentProvider<T> filterProvider) {
		super(tableConfig, singleControlable);
		this.filterProvider = filterProvider;
	}

	/** The rows of the provider that pass its filter, filtered anew. */
	@Override
	public List<T> getModelData() {
		filterProvider.filter();
		return filterProvider.getFilteredData();
	}

	/** Keeps the rows that contain every word of the text; {@link #doAll} shows them. */
	public void applyFilter(String text) {
		filterProvider.applyFilter(text);
	}

	public void clearFilter() {
		filterProvider.clearFilter();
	}

	/** Filters and sorts the rows anew and shows them in the table. */
	public void doAll(ControlableTableComponent<T> table) {
		if (table != null && !table.isDisposed()) {
			table.setInput(null);
		}
	}
}
