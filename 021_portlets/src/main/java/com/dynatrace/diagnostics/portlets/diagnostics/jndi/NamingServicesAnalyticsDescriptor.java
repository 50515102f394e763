/*
 * Declares special-API support and fills the inherited supportedApis array with the single entry
 * "JNDI" on first request, returning that same array on later calls.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.jndi;

import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

public class NamingServicesAnalyticsDescriptor extends DefaultAnalyticsDescriptor {

	@Override
	public boolean supportsSpecialApis() {
		return true;
	}

	@Override
	public String[] getSupportedSpecialApis() {
		// we only support JNDI
		if (supportedApis == null) {
			supportedApis = new String[]{"JNDI"};
		}

		return supportedApis;
	}

}
