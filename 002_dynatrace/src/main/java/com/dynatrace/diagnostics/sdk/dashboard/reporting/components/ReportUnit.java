package com.dynatrace.diagnostics.sdk.dashboard.reporting.components;

/**
 * The unit of a size in a report layout.
 */
public enum ReportUnit {
	cm, mm, percent, pt, px
}
