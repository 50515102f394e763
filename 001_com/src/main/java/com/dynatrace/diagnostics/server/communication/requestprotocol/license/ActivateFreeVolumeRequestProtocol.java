package com.dynatrace.diagnostics.server.communication.requestprotocol.license;

/**
 * A request/response protocol for {@link Void} to {@link LicenseResult} mapping.
 * This protocol is responsible for activation/initialization of the free volume license.
 */
public class ActivateFreeVolumeRequestProtocol extends BaseLicensingActionRequestProtocol {
	
	/**
	 * Only the request code is set here; all serialization is inherited.
	 */
	@Override
	public int getRequestCode() {
		return 1660;
	}
			
}
