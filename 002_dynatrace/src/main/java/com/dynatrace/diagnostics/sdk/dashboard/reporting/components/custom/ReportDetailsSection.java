/*
 * Builds a grid of one column and three rows when constructed: the description label in row 1, a 1
 * pt black line in row 2 and a property list of the details in row 3, all left aligned. The three
 * parts are also kept in fields, so renderers can reach them directly instead of walking the
 * cells. getType reports the details-section kind instead of CUSTOM.
 */
package com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom;

import java.util.Map;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.CustomReportComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLabelComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLayoutComponentType;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLineComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportUnit;
import com.dynatrace.diagnostics.util.ui.RgbColor;

/**
 * A details section in a report layout: its description, a line under it and the details as a
 * property list, one below the other.
 */
public class ReportDetailsSection extends CustomReportComponent {

	private final ReportLabelComponent label;
	private final ReportLineComponent line;
	private final ReportPropertyList properties;

	public ReportDetailsSection(String description, Map<String, String> details) {
		super(1, 3);
		label = new ReportLabelComponent(description);
		line = new ReportLineComponent(1, ReportUnit.pt, new RgbColor(0, 0, 0));
		// ReportPropertyList takes its row count from details.size(), so details must not be null.
		// An empty map gives a list with zero rows.
		properties = new ReportPropertyList(details);
		setItem(label, 1, 1, ReportAlign.left);
		setItem(line, 1, 2, ReportAlign.left);
		setItem(properties, 1, 3, ReportAlign.left);
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.DETAILS_SECTION;
	}

	public ReportLabelComponent getLabel() {
		return label;
	}

	public ReportLineComponent getLine() {
		return line;
	}

	public ReportPropertyList getProperties() {
		return properties;
	}
}
