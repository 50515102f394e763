/*
 * Holds three values fixed by the constructor: a success flag, a message and a LicenseResult, each
 * returned unchanged by its getter. Nothing here checks them, so the message and the result may be
 * null.
 */
package com.dynatrace.diagnostics.server.shared.license.ws;

import com.dynatrace.diagnostics.server.shared.LicenseResult;

public class OnlineCheckResult {

	private final boolean success;
	private final String message;
	private final LicenseResult licenseResult;

	public OnlineCheckResult(boolean success, String message, LicenseResult licenseResult) {
		this.success = success;
		this.message = message;
		this.licenseResult = licenseResult;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public String getMessage() {
		return this.message;
	}

	public LicenseResult getLicenseResult() {
		return this.licenseResult;
	}

}
