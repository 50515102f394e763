package com.dynatrace.diagnostics.portlets.diagnostics.component;

import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

/**
 * Information about a specific analytics type. This is used to distinguish
 * between different analytics and configure controls and portlets accordingly.
 */
public class ComponentAnalyticsDescriptor extends DefaultAnalyticsDescriptor {
	@Override
	public boolean supportsSpecialApis() {
		return true;
	}
	
	@Override
	public String[] getSupportedSpecialApis() {
		// The array is built on the first call and kept, so every later call returns the same
		// instance.
		if (supportedApis == null) {
			supportedApis = new String[] { "EJB", ".NET Components" };
		}
		return supportedApis;
	}
}
