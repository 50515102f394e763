package com.dynatrace.diagnostics.sdk.ui.components.filter;

/** Keeps the filter text; subclasses filter their data when it is applied or cleared. */
public class DefaultFilterProvider implements FilterProvider {

	private String currentFilter;

	@Override
	public boolean isFilterable() {
		return true;
	}

	@Override
	public boolean hasFilter() {
		return currentFilter != null && !currentFilter.isEmpty();
	}

	/** An empty text clears the filter. */
	@Override
	public void applyFilter(String filter) {
		currentFilter = filter == null || filter.isEmpty() ? null : filter;
	}

	@Override
	public void forceFilter() {
		applyFilter(currentFilter);
	}

	@Override
	public void clearFilter() {
		currentFilter = null;
	}

	@Override
	public boolean hasEqualFilter(String filter) {
		String wanted = filter == null || filter.isEmpty() ? null : filter;
		return wanted == null ? currentFilter == null : wanted.equals(currentFilter);
	}

	@Override
	public String getCurrentFilter() {
		return currentFilter;
	}
}
