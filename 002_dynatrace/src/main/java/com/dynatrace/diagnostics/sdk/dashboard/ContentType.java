package com.dynatrace.diagnostics.sdk.dashboard;

/**
 * The kind of data a dashlet shows.
 */
public enum ContentType {
	PurePathBased, MeasureBased, IncidentBased, Other
}
