package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * A table in a report layout, of the rows of its data table.
 */
public class ReportTableComponent extends AbstractReportLayoutComponent {

	private final DataTableInterface dataTable;

	public ReportTableComponent(DataTableInterface dataTable) {
		this.dataTable = dataTable;
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.TABLE;
	}

	public DataTableInterface getDataTable() {
		return dataTable;
	}
}
