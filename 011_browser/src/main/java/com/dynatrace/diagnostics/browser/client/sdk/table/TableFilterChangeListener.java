/*
 * Callback that TableFilter.fireChanged invokes with the filter that changed.
 */
package com.dynatrace.diagnostics.browser.client.sdk.table;

public interface TableFilterChangeListener<T> {

	public void filterChanged(TableFilter<T> filter);

}
