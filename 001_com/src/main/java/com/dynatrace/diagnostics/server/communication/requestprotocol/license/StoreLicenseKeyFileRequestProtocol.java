/*
 * Binds the shared licensing-file protocol from BaseLicensingFileRequestProtocol to request code
 * 400.
 */
package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

public class StoreLicenseKeyFileRequestProtocol extends BaseLicensingFileRequestProtocol {

	@Override
	public int getRequestCode() {
		return 400;
	}
	
}
