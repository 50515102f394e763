package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * A text of several lines in a report layout.
 */
public class ReportTextComponent extends AbstractReportLayoutComponent {

	private final String text;

	public ReportTextComponent(String text) {
		this.text = text;
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.TEXT;
	}

	public String getText() {
		return text;
	}
}
