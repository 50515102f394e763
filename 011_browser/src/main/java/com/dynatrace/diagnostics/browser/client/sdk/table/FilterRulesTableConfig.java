/*
 * Describes the four-column table in which TableCustomFilterDialog lists filter rules, showing
 * each rule's column header, relation name, value text and action name. getValueForColumn maps a
 * column index to the matching rule property. compare returns 0 for every pair, so it defines no
 * ordering between rules.
 */
package com.dynatrace.diagnostics.browser.client.sdk.table;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;

/**
 * Table configuration for the rules table in the {@link TableCustomFilterDialog}
 * 
 * @param <T>
 */
class FilterRulesTableConfig<T> extends TableConfigurationEx<TableCustomFilterRule<T>> {

	/**
	 * These indices must match the order of the setColumn calls in initializeColumns.
	 */
	private static final int COLUMN_COL = 0;
	private static final int COLUMN_RELATION = 1;
	private static final int COLUMN_VALUE = 2;
	private static final int COLUMN_ACTION = 3;

	@Override
	protected void initializeColumns() {
		setColumn(MessageConstants.COLUMN_HEADER_COLUMN, 130, TableColumnComponent.ColumnFormat.None );
		setColumn(MessageConstants.COLUMN_HEADER_RELATION, 130, TableColumnComponent.ColumnFormat.None );
		setColumn(MessageConstants.COLUMN_HEADER_VALUE, 100, TableColumnComponent.ColumnFormat.None );
		setColumn(MessageConstants.COLUMN_HEADER_ACTION, 80, TableColumnComponent.ColumnFormat.None );
	}

	@Override
	public Object getValueForColumn(final TableCustomFilterRule rule, final int columnIndex) {
		switch (columnIndex) {
		case COLUMN_COL: return rule.getColumn();
		case COLUMN_RELATION: return rule.getRelation().getName();
		case COLUMN_VALUE: return rule.getValue();
		case COLUMN_ACTION: return rule.getAction().getName();
		}
		// Any index outside 0 to 3 yields an empty cell.
		return "";
	}

	@Override
	public int compare(TableCustomFilterRule e1, TableCustomFilterRule e2, int columnIndex) {
		return 0;
	}

}
