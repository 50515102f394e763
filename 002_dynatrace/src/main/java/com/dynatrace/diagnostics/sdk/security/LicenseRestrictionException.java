package com.dynatrace.diagnostics.sdk.security;

/**
 * An operation the licence does not allow: a summary and the reason.
 */
public class LicenseRestrictionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String reason;

	public LicenseRestrictionException(String summary, String reason) {
		super(summary);
		this.reason = reason;
	}

	public String getReason() {
		return reason;
	}
}
