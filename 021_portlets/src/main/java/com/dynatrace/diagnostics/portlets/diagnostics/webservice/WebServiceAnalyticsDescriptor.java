/*
 * Describes web service analytics as supporting special APIs and names the two it supports, built
 * once into the inherited supportedApis field and reused on later calls.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.webservice;

import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

public class WebServiceAnalyticsDescriptor extends DefaultAnalyticsDescriptor {
	@Override
	public boolean supportsSpecialApis() {
		return true;
	}

	@Override
	public String[] getSupportedSpecialApis() {
		if (supportedApis == null) {
			supportedApis = new String[] {//
			"Java Web Services", //
					".NET WinForms"
			};
		}
		return supportedApis;
	}
}
