package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * A single line of text in a report layout.
 */
public class ReportLabelComponent extends AbstractReportLayoutComponent {

	private final String text;

	public ReportLabelComponent(String text) {
		this.text = text;
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.LABEL;
	}

	public String getText() {
		return text;
	}
}
