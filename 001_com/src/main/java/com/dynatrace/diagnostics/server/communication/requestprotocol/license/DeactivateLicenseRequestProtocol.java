/*
 * Binds the inherited licensing action wire format to request code 401.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

public class DeactivateLicenseRequestProtocol extends BaseLicensingActionRequestProtocol {

	@Override
	public int getRequestCode() {
		return 401;
	}

}
