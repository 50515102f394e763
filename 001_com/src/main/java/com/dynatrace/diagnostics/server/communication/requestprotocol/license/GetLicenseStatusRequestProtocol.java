/*
 * Reuses the inherited licensing action wire format under request code 403.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

public class GetLicenseStatusRequestProtocol extends BaseLicensingActionRequestProtocol {

	@Override
	public int getRequestCode() {
		return 403;
	}

}
