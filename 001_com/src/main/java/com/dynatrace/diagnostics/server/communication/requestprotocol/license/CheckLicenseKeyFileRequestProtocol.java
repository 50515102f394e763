package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

/**
 * A request/response protocol for sending {@code byte[]} (file content) and receiving
 * a license result assuming that the request {@code byte[]} buffer contains a
 * license key file contents.
 */
public class CheckLicenseKeyFileRequestProtocol extends BaseLicensingFileRequestProtocol {
	
	/**
	 * Only the request code is set here; the byte array transfer is inherited.
	 */
	@Override
	public int getRequestCode() {
		return 1551;
	}
		
}
