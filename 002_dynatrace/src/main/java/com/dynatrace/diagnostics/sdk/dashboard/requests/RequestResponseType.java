package com.dynatrace.diagnostics.sdk.dashboard.requests;

/**
 * The kinds of dashlet requests: internal ones the dashlet sends by itself, interactive ones
 * on a user's action, and custom ones of a dashlet type. They travel by ordinal.
 */
public enum RequestResponseType {
	Internal, Interactive, Custom
}
