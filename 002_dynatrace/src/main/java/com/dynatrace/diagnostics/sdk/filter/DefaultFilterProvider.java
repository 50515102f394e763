package com.dynatrace.diagnostics.sdk.filter;

/**
 * What filter providers share.
 */
public class DefaultFilterProvider {

	/** Whether the text is the filter the provider has set now; null and empty both mean no filter. */
	public static boolean isEqualToFilterString(FilterProvider provider, String filterString) {
		FilterTaskParams current = provider.getCurrentFilterTaskParams();
		String currentFilter = current == null ? null : current.getFilterString();
		if (currentFilter == null || currentFilter.isEmpty()) {
			return filterString == null || filterString.isEmpty();
		}
		return currentFilter.equals(filterString);
	}
}
