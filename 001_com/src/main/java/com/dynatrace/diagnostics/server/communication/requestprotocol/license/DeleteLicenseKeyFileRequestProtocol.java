/*
 * Reuses the inherited licensing action wire format under request code 402.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

public final class DeleteLicenseKeyFileRequestProtocol extends BaseLicensingActionRequestProtocol {

	@Override
	public int getRequestCode() {
		return 402;
	}

}
