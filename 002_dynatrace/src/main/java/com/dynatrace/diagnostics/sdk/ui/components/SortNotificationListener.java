package com.dynatrace.diagnostics.sdk.ui.components;

/**
 * Told before and after a table or tree sorts its rows, e.g. to keep the selection on the same
 * records.
 */
public interface SortNotificationListener {

	void preSortEvent();

	void postSortEvent();
}
