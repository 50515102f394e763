package com.dynatrace.diagnostics.sdk;

/**
 * A licence key file that cannot be checked or stored.
 */
public class LicensingException extends Exception {

	private static final long serialVersionUID = 1L;

	public LicensingException(String message) {
		super(message);
	}

	public LicensingException(String message, Throwable cause) {
		super(message, cause);
	}
}
