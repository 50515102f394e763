package com.dynatrace.diagnostics.core.datacenter.serapi;

/**
 * The session must be analyzed again from its start before the current analysis can go on.
 */
public class SessionReAnalyzeRequiredException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
