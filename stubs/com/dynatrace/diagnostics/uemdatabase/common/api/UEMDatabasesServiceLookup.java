/*
 * A stand-in for the lookup of the end-user databases service (user agent, mobile device and ISP
 * databases), a separate component that is not part of this code. No such service is installed
 * here, so getService returns null and its callers use their fallbacks: an unknown user agent,
 * an empty device model name, an empty ISP name.
 */
package com.dynatrace.diagnostics.uemdatabase.common.api;

public class UEMDatabasesServiceLookup {

	/**
	 * @return the installed end-user databases service; null, since none is installed
	 */
	public UEMDatabasesService getService() {
		return null;
	}
}
