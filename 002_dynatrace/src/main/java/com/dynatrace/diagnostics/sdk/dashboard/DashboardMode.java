package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * How a dashboard is shown: for editing its layout and dashlets, or for presenting them (dashlets
 * then take no input).
 */
public enum DashboardMode {
	EDIT, PRESENTATION
}
