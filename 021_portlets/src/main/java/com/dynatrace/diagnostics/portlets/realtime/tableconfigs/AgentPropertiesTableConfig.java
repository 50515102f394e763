/*
 * Shows string key/value pairs, such as map entries, as a two-column table of property name and
 * value. initializeTable and initializeColumns build the table, getValueForColumn supplies each
 * cell, and compare sorts by a column. The last two select the field by the column index
 * constants, so those constants must follow the order in which the columns are declared.
 */
package com.dynatrace.diagnostics.portlets.realtime.tableconfigs;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnAlign;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent.ColumnFormat;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.sdk.ui.utils.CompareUtils;

import java.util.Map.Entry;

/**
 * 
 * Configuration class, which setup's the table who shows all agent properties
 *
 */
public class AgentPropertiesTableConfig extends TableConfiguration<Entry<String, String>> {

	/**
	 * Each index equals the position of the matching setColumn call in initializeColumns;
	 * reordering the columns without updating these makes cells and sorting read the other field.
	 */
	private static final int COLUMN_PROPERTY = 0; 
	private static final int COLUMN_VALUE = 1;

	// ------------------------------------------------------------------------------------------------------------------------

	protected void initializeTable() {
		setTableParameters("Agent Properties", 0);
	}

	// ------------------------------------------------------------------------------------------------------------------------

	protected void initializeColumns() {
		setColumn("Property", 	160, 	ColumnAlign.Left, 	ColumnFormat.None);
		setColumn("Value", 		340, 	ColumnAlign.Left, 	ColumnFormat.None);
	}
	
	// ------------------------------------------------------------------------------------------------------------------------
	
	@Override
	protected void styleTableColumnComponents() {
		// Both columns are made non-moveable, so the column order set in initializeColumns is
		// kept.
		getColumnAt(COLUMN_PROPERTY).setMoveable(false);
		getColumnAt(COLUMN_VALUE).setMoveable(false);
	}

	// ------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public Object getValueForColumn(Entry<String, String> propertyInfo, int columnIndex) {
		switch(columnIndex) {
			case COLUMN_PROPERTY:			return propertyInfo.getKey();
			case COLUMN_VALUE:				return propertyInfo.getValue();
		}
		// Any index other than 0 or 1 yields this placeholder text rather than throwing.
		return "unknown column";
	}

	// ------------------------------------------------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	@Override
	public Object getValueForColumnUntyped(Object itemData, int columnIndex) {
		// The unchecked cast only verifies that itemData is a Map.Entry; any other item type fails
		// here with a ClassCastException.
		return getValueForColumn((Entry<String, String>) itemData, columnIndex);
	}

	// ------------------------------------------------------------------------------------------------------------------------

	@Override
	public int compare(Entry<String, String> item1, Entry<String, String> item2, int columnIndex) {
		switch (columnIndex) {
			// Sorting uses the same key and value strings that are displayed, so the sort order
			// follows the cell text.
			case COLUMN_PROPERTY:			return CompareUtils.compareString(item1.getKey(), item2.getKey());
			case COLUMN_VALUE:			    return CompareUtils.compareString(item1.getValue(), item2.getValue());
		}
		// An unknown column index reports every pair of items as equal.
		return 0;
	}


	// ------------------------------------------------------------------------------------------------------------------------

	
	@Override
	public String getTableName() {
		// Same text as the title passed to setTableParameters.
		return "Agent Properties";
	}
}
