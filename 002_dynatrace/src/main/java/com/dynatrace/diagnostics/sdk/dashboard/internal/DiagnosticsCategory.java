package com.dynatrace.diagnostics.sdk.dashboard.internal;

/**
 * The groups the diagnostics dashlet types are offered in.
 */
public enum DiagnosticsCategory {
	Performance, Events, Runtime, Charting, System, Browser, EndUserExperience, Live, None
}
