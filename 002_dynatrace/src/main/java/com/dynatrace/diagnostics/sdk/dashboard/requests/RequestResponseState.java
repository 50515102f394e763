package com.dynatrace.diagnostics.sdk.dashboard.requests;

/**
 * How far the answer to a request got.
 */
public enum RequestResponseState {
	Unknown, Complete
}
