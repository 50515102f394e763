package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * A component of a report layout: its kind, size and margins, the text that stands for it in a
 * CSV report, and the name of the anchor that links to it (null for none). Each component has an
 * id of its own in the report.
 */
public interface ReportLayoutComponentInterface {

	/** A named link target in a report: the anchor's name and the component it points to. */
	class Anchor {

		private final String name;
		private final ReportLayoutComponentInterface component;

		public Anchor(String name, ReportLayoutComponentInterface component) {
			this.name = name;
			this.component = component;
		}

		public String getName() {
			return name;
		}

		public ReportLayoutComponentInterface getComponent() {
			return component;
		}
	}

	ReportLayoutComponentType getType();

	/** The id of the component, unique among the components made in this run. */
	long getReportComponentId();

	String getAnchorName();

	/** The text that stands for the component in a CSV report; null for its own content. */
	String getCSVOverride();

	ReportSize getWidth();

	ReportSize getHeight();

	ReportSize getMarginTop();

	ReportSize getMarginBottom();

	ReportSize getMarginLeft();

	ReportSize getMarginRight();
}
