package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * A horizontal line of a height and color in a report layout.
 */
public class ReportLineComponent extends AbstractReportLayoutComponent {

	private RgbColor color;

	public ReportLineComponent(int height, ReportUnit unit, RgbColor color) {
		setHeight(new ReportSize(height, unit));
		this.color = color;
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.LINE;
	}

	public RgbColor getColor() {
		return color;
	}

	public void setColor(RgbColor color) {
		this.color = color;
	}
}
