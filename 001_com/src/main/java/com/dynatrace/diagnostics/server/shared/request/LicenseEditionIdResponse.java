/*
 * Response carrying a license edition id string, which stays null until setLicenseEditionId is
 * called.
 */
package com.dynatrace.diagnostics.server.shared.request;

public class LicenseEditionIdResponse extends InternalPortletResponse {

	private String licenseEditionId;

	public LicenseEditionIdResponse(InternalRequestResponseIdentifier identifier) {
		super(identifier);
	}

	public String getLicenseEditionId() {
		return licenseEditionId;
	}

	public void setLicenseEditionId(String licenseEditionId) {
		this.licenseEditionId = licenseEditionId;
	}
}
