package com.dynatrace.diagnostics.util.modern.logging;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Filter;
import java.util.logging.LogRecord;

public class OrCompositionFilter implements Filter {

	private List<Filter> filters;

	/**
	 * The varargs array is copied, so later changes to it do not alter this filter.
	 */
	public OrCompositionFilter(Filter... filters) {
		this.filters = new ArrayList<Filter>(filters.length);
		for (Filter filter : filters) {
			this.filters.add(filter);
		}
	}

	/**
	 * Check if a given log record should be published.
	 * @param record a log record
	 * @return true if record should be published.
	 */
	public boolean isLoggable(LogRecord record) {
		// The first filter that accepts wins. With no filters, every record is rejected.
		for (Filter filter : filters) {
			if (filter.isLoggable(record)) {
				return true;
			}
		}
		return false;
	}
}
