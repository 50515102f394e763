/*
 * Checked exception whose only state is a message, passed in as name.
 */
package com.dynatrace.diagnostics.server.shared.exceptions;

public class SystemProfileLicenseException extends Exception {
	private static final long serialVersionUID = 1L;

	public SystemProfileLicenseException(String name) {
		super(name);
	}

}
