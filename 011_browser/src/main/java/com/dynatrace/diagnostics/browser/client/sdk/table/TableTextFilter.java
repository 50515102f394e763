/*
 * Filters rows by matching the labels of a row's visible columns against the terms held in a
 * DefaultAndFilter, accepting all rows while that filter is inactive.
 */
package com.dynatrace.diagnostics.browser.client.sdk.table;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.components.tree.DefaultAndFilter;

import java.util.List;

public class TableTextFilter<T> extends TableFilter<T> {

	private final TableConfiguration<T> config;
	private DefaultAndFilter textFilter;
	
	public TableTextFilter(TableConfiguration<T> config ) {
		super("Text Filter");
		this.config = config;
		this.textFilter = new DefaultAndFilter();
	}

	@Override
	public boolean matches(T t) {
		if (textFilter.isActive()) {
			List<String> itemTextTokens = config.getLabelsOfVisibleColumnsUntyped(t);
			return textFilter.accepts(itemTextTokens);
		}
		return true;
	}
	
	public void clear() {
		textFilter.clear();
		fireChanged();
	}
	
	public void set(String text) {
		// The text is added without clearing earlier terms, so replacing the filter needs clear()
		// first; fireChanged lets the model drop its cached rows.
		textFilter.addFilter(text);
		fireChanged();
	}

	@Override
	public boolean isFiltering() {
		return textFilter.isActive();
	}

}
