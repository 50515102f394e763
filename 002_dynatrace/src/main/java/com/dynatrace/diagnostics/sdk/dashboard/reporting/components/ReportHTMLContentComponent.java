package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * Content of a report layout that is shown from a URL (an HTML page), under a name.
 */
public class ReportHTMLContentComponent extends AbstractReportLayoutComponent {

	private final String name;
	private final String url;

	public ReportHTMLContentComponent(String name, String url) {
		this.name = name;
		this.url = url;
	}

	@Override
	public ReportLayoutComponentType getType() {
		return ReportLayoutComponentType.HTMLCONTENT;
	}

	public String getName() {
		return name;
	}

	public String getURL() {
		return url;
	}
}
