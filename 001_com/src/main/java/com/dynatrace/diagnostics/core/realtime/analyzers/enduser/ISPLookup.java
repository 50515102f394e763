/*
 * Looks up the internet service provider name for a host through the UEM database service, and
 * returns an empty string when that service cannot be obtained.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.uemdatabase.common.api.UEMDatabasesService;
import com.dynatrace.diagnostics.uemdatabase.common.api.UEMDatabasesServiceLookup;

import java.util.logging.Logger;

public class ISPLookup {

	private static final Logger logger = Logger.getLogger(ISPLookup.class.getName());
	
	public static String getISP(String hostname) {
		String ispName = "";
		
		// A fresh lookup is made on every call, so no service reference is kept between calls.
		UEMDatabasesService versionService = new UEMDatabasesServiceLookup().getService();
		if (versionService != null) {
			ispName = versionService.findISP(hostname);
		} else {
			logger.info("Failed to get UEMDatabasesService");
		}
		
		return ispName;
	}

}
