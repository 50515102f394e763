/*
 * Variant of the available-tasks table for monitor types. It inherits row values, sorting and
 * column indices from AvailableTasksTableConfig and changes only the table name, the column
 * headings and the tooltips.
 */
package com.dynatrace.diagnostics.client.domain.configuration.application;

import com.dynatrace.diagnostics.sdk.ui.components.table.TableColumnComponent;

import org.eclipse.swt.SWT;

public class AvailableMonitorsTableConfig extends AvailableTasksTableConfig {

	@Override
	protected void initializeTable() {
		setTableParameters("AvailableTasks", SWT.NONE);
	}

	/**
	 * Gives a name distinct from the parent's "AvailableTasks".
	 */
	@Override
	public String getTableName() {
		return "AvailableMonitors";
	}

	@Override
	protected void initializeColumns() {
		setColumn("Available Monitors", 200, TableColumnComponent.ColumnAlign.Left,
				TableColumnComponent.ColumnFormat.None, TableColumnComponent.SortDirection.Up)
				.setTooltipText("Monitor Types available for scheduling.");
		setColumn("Description", 300, TableColumnComponent.ColumnAlign.Left,
				TableColumnComponent.ColumnFormat.None)
				.setTooltipText("Description of the Monitor Type.");
	}

}
