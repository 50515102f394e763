/*
 * Describes web request analytics: it claims special API support, names two such APIs, and
 * supplies fresh WebrequestAnalyzerParameters as the default analyzer settings.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.webrequest;

import com.dynatrace.diagnostics.core.analytics.WebrequestAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

public class WebRequestAnalyticsDescriptor extends DefaultAnalyticsDescriptor {

	@Override
	public boolean supportsSpecialApis() {
		return true;
	}

	@Override
	public String[] getSupportedSpecialApis() {
		// The array is built only while the inherited field is null, so later calls return that
		// same array.
		if (supportedApis == null) {
			supportedApis = new String[] { //
			"Servlet", //
					"ASP.NET"//
			};
		}
		return supportedApis;
	}

	@Override
	public AnalyzerParameters createDefaultAnalyzerParameters() {
		return new WebrequestAnalyzerParameters();
	}

}
