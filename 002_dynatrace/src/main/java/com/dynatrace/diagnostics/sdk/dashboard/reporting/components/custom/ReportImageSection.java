/*
 * Builds a grid of one column and two rows when constructed: a label of the name in row 1, left
 * aligned, and the image in row 2, centred. The name and the image component are also kept in
 * fields for direct access. getType reports the image-section kind instead of CUSTOM.
 */
package com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.CustomReportComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportImageComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLabelComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentType;

/**
 * An image with its name above it in a report layout (e.g. a chart).
 */
public class ReportImageSection extends CustomReportComponent {

	private final String name;
	private final ReportImageComponent image;

	public ReportImageSection(String name, byte[] imageData) {
		super(1, 2);
		this.name = name;
		this.image = new ReportImageComponent(imageData);
		// The label is made here and not stored. getName gives back its text.
		setItem(new ReportLabelComponent(name), 1, 1, ReportAlign.left);
		setItem(image, 1, 2, ReportAlign.center);
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.IMAGE_SECTION;
	}

	public String getName() {
		return name;
	}

	public ReportImageComponent getImage() {
		return image;
	}
}
