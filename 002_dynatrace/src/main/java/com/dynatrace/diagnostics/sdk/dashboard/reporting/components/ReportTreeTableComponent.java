package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * A tree table in a report layout: a table whose rows are indented by their level.
 */
public class ReportTreeTableComponent extends ReportTableComponent {

	public ReportTreeTableComponent(DataTableInterface dataTable) {
		super(dataTable);
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.TREE_TABLE;
	}
}
