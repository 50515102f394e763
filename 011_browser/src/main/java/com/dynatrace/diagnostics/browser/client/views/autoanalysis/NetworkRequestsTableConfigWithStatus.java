/*
 * Extends the network requests table with a seventh column, appended at index 6 after the base
 * columns, that shows each request's response status. Values and comparisons for every other
 * column are delegated to the base class.
 */
package com.dynatrace.diagnostics.browser.client.views.autoanalysis;

import com.dynatrace.diagnostics.browser.client.MessageConstants;
import com.dynatrace.diagnostics.browser.server.model.NetworkActivity;
import com.dynatrace.diagnostics.browser.server.model.NetworkRequest;
import com.dynatrace.diagnostics.browser.util.NumberUtil;
import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;

@SuppressWarnings("serial")
class NetworkRequestsTableConfigWithStatus extends NetworkRequestsTableConfig {

	/**
	 * This hides the base constant with the same name and value; both name the index of the column
	 * appended in initializeColumns.
	 */
	public static final int COLUMN_STATUS = 6;

	@Override
	protected void initializeColumns() {
		// The base columns must be set first so that the status column ends up at index 6.
		super.initializeColumns();
		setColumn(MessageConstants.COLUMN_HEADER_STATUS, 130, TableColumnComponent.ColumnAlign.Left, TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.None).setTooltipText(MessageConstants.COLUMN_TOOLTIP_STATUS);
	}

	@Override
	public Object getValueForColumn(NetworkActivity record, int columnIndex) {
		NetworkRequest request = record.getRequest();
		switch (columnIndex) {
		case COLUMN_STATUS:
			return request.getResponseStatus();
		default:
			return super.getValueForColumn(record, columnIndex);
		}
	}

	@Override
	public int compare(NetworkActivity e1, NetworkActivity e2, int columnIndex) {
		NetworkRequest r1 = e1.getRequest();
		NetworkRequest r2 = e2.getRequest();
		switch (columnIndex) {
		case COLUMN_STATUS:
			// A null status sorts before any non-null status, and two null statuses are equal.
			// Otherwise the statuses are compared directly.
			return NumberUtil.compareString(r1.getResponseStatus(), r2.getResponseStatus());
		default:
			return super.compare(e1, e2, columnIndex);
		}
	}
}
