/*
 * Describes the database analysis to the analytics framework by reporting special API support,
 * naming JDBC and ADO.NET as those APIs, and supplying database-specific default analyzer
 * parameters.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.database;

import com.dynatrace.diagnostics.core.analytics.DatabaseAnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerParameters;
import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

/**
 * {@link DatabaseAnalyticsDescriptor} provides information about the specific analysis features of the database analysis.
 */
public class DatabaseAnalyticsDescriptor extends DefaultAnalyticsDescriptor {

	@Override
	public boolean supportsSpecialApis() {
		return true;
	}

	@Override
	public String[] getSupportedSpecialApis() {
		// The array is built on the first call and stored in supportedApis, so later calls return
		// that same instance.
		if (supportedApis == null) {
			supportedApis = new String[] { "JDBC", "ADO.NET" };
		}
		return supportedApis;
	}

	@Override
	public AnalyzerParameters createDefaultAnalyzerParameters() {
		return new DatabaseAnalyzerParameters();
	}
}
