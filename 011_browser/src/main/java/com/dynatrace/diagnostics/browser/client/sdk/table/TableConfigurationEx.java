package com.dynatrace.diagnostics.browser.client.sdk.table;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

public abstract class TableConfigurationEx<T> extends TableConfiguration<T> {

	/**
	 * By default tables aren't filterable, returns an empty list
	 * 
	 * @return indices of columns this table allows to filter by, always empty
	 */
	public int[] getFilterableColumns() {
		// Subclasses return indices valid for getColumnAt; only these columns are offered in the
		// custom filter dialog.
		return new int[0];
	}
}
