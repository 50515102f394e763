/*
 * Table configuration for Note rows with a single "Title" column: 150 wide, left-aligned, no value
 * formatting and no initial sort.
 */
package com.dynatrace.diagnostics.browser.client.views;

import com.dynatrace.diagnostics.browser.client.sdk.table.TableConfigurationEx;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;

class NotesTableConfig extends TableConfigurationEx<Note> {

	@Override
	protected void initializeColumns() {
		setColumn("Title", 150, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None,
				TableColumnComponent.SortDirection.None);
	}

	@Override
	public Object getValueForColumn(Note row, int column) {
		return null;
	}
	
}
