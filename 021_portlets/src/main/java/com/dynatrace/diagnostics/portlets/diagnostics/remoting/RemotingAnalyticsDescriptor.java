/*
 * Analytics descriptor that reports support for special APIs and lists five remoting technologies
 * by name. It builds the array on the first request and returns that same array afterwards.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.remoting;

import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

public class RemotingAnalyticsDescriptor extends DefaultAnalyticsDescriptor {
	
	@Override
	public boolean supportsSpecialApis() {
		return true;
	}

	@Override
	public String[] getSupportedSpecialApis() {
		if (supportedApis == null) {
			supportedApis = new String[] {
				"RMI", 
				"RMITAGGING", 
				".NET Remoting", 
				".NET WCF", 
				"dynaTrace Remoting"
			};
		}
		return supportedApis;
	}
}
