/*
 * IOException subtype that write throws when a session exceeds its license duration or size limit.
 */
package com.dynatrace.diagnostics.core.datacenter.access;

import java.io.IOException;

public class LicenseException extends IOException {
	private static final long serialVersionUID = 1L;

	public LicenseException(String message) {
		super( message );
	}
}
