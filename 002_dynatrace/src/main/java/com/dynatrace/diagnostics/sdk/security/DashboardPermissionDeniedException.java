package com.dynatrace.diagnostics.sdk.security;

/**
 * The user lacks the permission on a dashboard that an operation needs.
 */
public class DashboardPermissionDeniedException extends Exception {

	private static final long serialVersionUID = 1L;

	public DashboardPermissionDeniedException(String message) {
		super(message);
	}
}
