package com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.CustomReportComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.DataTableInterface;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLabelComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportSpacerComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportTableComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportUnit;

/**
 * A table with its name above it in a report layout: name, a 5 pt spacer and the table, one below
 * the other. The renderer walks it as a custom component.
 */
public class ReportTableSection extends CustomReportComponent {

	private final ReportLabelComponent tableName;
	private final ReportTableComponent table;

	public ReportTableSection(DataTableInterface dataTable) {
		super(1, 3);
		tableName = new ReportLabelComponent(dataTable.getName());
		table = new ReportTableComponent(dataTable);
		setItem(tableName, 1, 1, ReportAlign.left);
		setItem(new ReportSpacerComponent(5, ReportUnit.pt), 1, 2, ReportAlign.left);
		setItem(table, 1, 3, ReportAlign.left);
	}

	public ReportLabelComponent getTableName() {
		return tableName;
	}

	public ReportTableComponent getTable() {
		return table;
	}
}
