package com.dynatrace.diagnostics.sdk.dashboard.reporting.components.custom;

import java.util.Map;

import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.CustomReportComponent;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportAlign;
import com.dynatrace.diagnostics.sdk.dashboard.reporting.components.ReportLabelComponent;

/**
 * A list of properties in a report layout: one row per entry, the key in the left column and the
 * value in the right, in the order of the map. The renderer walks it as a custom component.
 */
public class ReportPropertyList extends CustomReportComponent {

	private final Map<String, String> properties;

	public ReportPropertyList(Map<String, String> properties) {
		super(2, properties.size());
		this.properties = properties;
		int row = 1;
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			setItem(new ReportLabelComponent(entry.getKey()), 1, row, ReportAlign.left);
			setItem(new ReportLabelComponent(entry.getValue()), 2, row, ReportAlign.left);
			row++;
		}
	}

	public Map<String, String> getProperties() {
		return properties;
	}
}
