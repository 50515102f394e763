package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import com.dynatrace.diagnostics.uemdatabase.common.api.UEMDatabasesService;
import com.dynatrace.diagnostics.uemdatabase.common.api.UEMDatabasesServiceLookup;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MobileDeviceModelIdTranslator {

	private final static Logger logger = Logger.getLogger(MobileDeviceModelIdTranslator.class.getName());

	/**
	 * Returns the mobile device name using the UEMDatabasesService
	 * @param modelId
	 * @return the model name or "" if the service is not available
	 */

	public static String getMobileDeviceName(String modelId) {
		// Falls back to "", not "-", when the service can't be found. The lookup is repeated on
		// every call, and each failure logs at SEVERE.
		String modelName = "";
		UEMDatabasesServiceLookup lookup = new UEMDatabasesServiceLookup();
		UEMDatabasesService service = lookup.getService();
		if (service != null) {
			modelName = service.getMobileDeviceName(modelId);
		} else {
			logger.log(Level.SEVERE, "Failed to get UEMDatabasesServiceLookup ");
		}
		return modelName;
	}
}
