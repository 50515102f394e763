package com.dynatrace.diagnostics.global;

/**
 * Receives the edition id of the licence of a server, once the server has answered.
 */
public interface LicenseEditionIdCallbackInterface {

	void setLicenseEditionId(String licenseEditionId);
}
