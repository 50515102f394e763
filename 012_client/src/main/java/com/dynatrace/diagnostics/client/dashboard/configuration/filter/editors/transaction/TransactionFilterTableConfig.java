/*
 * Describes the two-column layout of the pattern tree: initializeColumns defines the Transaction
 * and Group columns in index order, and getValueForColumn gives the cell text for each pattern.
 * The column index constants must match the order of the setColumn calls.
 */
package com.dynatrace.diagnostics.client.dashboard.configuration.filter.editors.transaction;

import com.dynatrace.diagnostics.sdk.dashboard.configuration.TextPattern;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableConfiguration;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.TransactionPattern;

public class TransactionFilterTableConfig extends TableConfiguration<TransactionPattern> {

	public static final int COLUMN_TRANSACTION_NAME = 0;
	public static final int COLUMN_GROUPING_PATTERN = 1;

	@Override
	protected void initializeTable() {
		setTableParameters("TransactionFilter", 0);
	}

	@Override
	protected void initializeColumns() {
		setColumn("Transaction", 200, TableColumnComponent.ColumnFormat.None);
		setColumn("Group", 250, TableColumnComponent.ColumnFormat.None);
	}

	@Override
	public Object getValueForColumn(TransactionPattern record, int colIndex) {
		switch (colIndex) {
			case COLUMN_TRANSACTION_NAME:
				return record.getTransactionName();
			case COLUMN_GROUPING_PATTERN:
				TextPattern groupingPattern = record.getGroupPattern();
				// A pattern without a group shows an empty cell; the dialog stores an empty group
				// text as null.
				if (groupingPattern == null) {
					return "";
				}
				return groupingPattern.toString();
			default:
				return "unknown column";
		}
	}
}
