package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * A component of a report layout made of other components laid out in a grid; the report
 * renderer walks its cells between its begin and end.
 */
public class CustomReportComponent extends ReportGridComponent {

	public CustomReportComponent(int colCount, int rowCount) {
		super(colCount, rowCount);
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.CUSTOM;
	}
}
