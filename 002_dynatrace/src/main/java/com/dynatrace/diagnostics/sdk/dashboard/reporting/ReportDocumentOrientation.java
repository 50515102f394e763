package com.dynatrace.diagnostics.sdk.dashboard.reporting;

/**
 * The orientation of a report's pages.
 */
public enum ReportDocumentOrientation {
	portrait, landscape
}
