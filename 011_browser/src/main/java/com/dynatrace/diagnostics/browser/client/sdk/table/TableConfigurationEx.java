package com.dynatrace.diagnostics.browser.client.sdk.table;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.util.ui.RgbColor;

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

	/**
	 * The background of the given cell; the row's background by default, <code>null</code> for
	 * the table's default.
	 */
	public RgbColor getBackgroundColor(T element, int columnIndex) {
		return getBackgroundColor(element);
	}
}
