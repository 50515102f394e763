/*
 * Describes the GUI-control analysis: it reports special API support for the two listed .NET
 * platforms and supplies fresh GUIControlAnalyzerParameters as defaults.
 */
package com.dynatrace.diagnostics.portlets.guicontrol;

import com.dynatrace.diagnostics.core.analytics.GUIControlAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

public class GUIControlAnalyticsDescriptor extends DefaultAnalyticsDescriptor {
	@Override
	public boolean supportsSpecialApis() {
		return true;
	}
	
	@Override
	public String[] getSupportedSpecialApis() {
		// Filled on first use in the inherited field and reused on later calls.
		if (supportedApis == null) {
			supportedApis = new String[] {".NET WPF", ".NET Web Services"};
		}
		return supportedApis;
	}
	@Override
	public AnalyzerParameters createDefaultAnalyzerParameters() {
		return new GUIControlAnalyzerParameters();
	}
}
