package com.dynatrace.diagnostics.sdk.search;

import java.util.List;
import java.util.Locale;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;

/**
 * Searches the rows of a table for a text in their visible columns, starting after the selected
 * row and wrapping around.
 *
 * @param <T> the type of the rows
 */
public abstract class TableDataSearcher<T> implements Searchable {

	private final TableConfiguration<T> tableConfiguration;

	public TableDataSearcher(TableConfiguration<T> tableConfiguration) {
		this.tableConfiguration = tableConfiguration;
	}

	protected abstract List<T> getSearchingData();

	/** the selected row, null if none */
	protected abstract T getSelectedObject();

	@Override
	public Object search(SearchTaskParams parameters) {
		String text = parameters.getSearchText();
		List<T> data = getSearchingData();
		if (text == null || text.isEmpty() || data.isEmpty()) {
			return null;
		}
		String wanted = text.toLowerCase(Locale.ENGLISH);
		int size = data.size();
		int start = data.indexOf(getSelectedObject());
		int step = parameters.isForward() ? 1 : -1;
		if (start < 0) {
			start = parameters.isForward() ? -1 : size;
		}
		for (int i = 1; i <= size; i++) {
			T row = data.get(Math.floorMod(start + i * step, size));
			for (String label : tableConfiguration.getLabelsOfVisibleColumns(row)) {
				if (label != null && label.toLowerCase(Locale.ENGLISH).contains(wanted)) {
					return row;
				}
			}
		}
		return null;
	}
}
