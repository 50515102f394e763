package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * Where a dashboard's data comes from: the local client (offline), a server, or not known.
 */
public enum SourceType {
	local, server, unknown
}
