/*
 * Declares that logging analytics accept special APIs and supplies the three logging API names,
 * building the array on first request and reusing it from the inherited field afterwards.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.logging;

import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

/**
 * Analytics descriptor for logging records.
 */
public class LoggingAnalyticsDescriptor extends DefaultAnalyticsDescriptor
{

	@Override
	public boolean supportsSpecialApis()
	{
		return true;
	}

	@Override
	public String[] getSupportedSpecialApis()
	{
		if (supportedApis == null)
		{
			this.supportedApis = new String[] { "Log", "Log4J", ".NET Logging" };
		}
		return supportedApis;
	}
}
