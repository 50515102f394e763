package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * Empty space of a height in a report layout.
 */
public class ReportSpacerComponent extends AbstractReportLayoutComponent {

	public ReportSpacerComponent(int height, ReportUnit unit) {
		setHeight(new ReportSize(height, unit));
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.SPACER;
	}
}
