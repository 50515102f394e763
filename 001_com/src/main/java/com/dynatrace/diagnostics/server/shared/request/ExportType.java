/*
 * Lists the kinds of data that an export to a target can cover.
 */
package com.dynatrace.diagnostics.server.shared.request;

public enum ExportType {
	ALL,
	USERACTION,
	USERACTION_VISIT,
	VISIT
}
