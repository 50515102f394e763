/*
 * Callback that TableModel.fireChanged invokes after data, focus or filters change.
 */
package com.dynatrace.diagnostics.browser.client.sdk.table;

public interface TableModelChangeListener<T> {

	public void modelChanged(TableModel<T> model);

}
