package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * An image in a report layout, given by the bytes of its file (e.g. PNG).
 */
public class ReportImageComponent extends AbstractReportLayoutComponent {

	private final byte[] imageData;

	public ReportImageComponent(byte[] imageData) {
		this.imageData = imageData;
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.IMAGE;
	}

	public byte[] getImageData() {
		return imageData;
	}
}
