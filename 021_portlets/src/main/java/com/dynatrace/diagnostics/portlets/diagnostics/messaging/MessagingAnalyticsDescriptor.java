/*
 * Declares that messaging analytics accept special APIs and supplies the three messaging API
 * names, building the array on first request and reusing it from the inherited field afterwards.
 */
package com.dynatrace.diagnostics.portlets.diagnostics.messaging;

import com.dynatrace.diagnostics.sdk.analytics.DefaultAnalyticsDescriptor;

/**
 * Analytics descriptor for messaging messages.
 */
public class MessagingAnalyticsDescriptor extends DefaultAnalyticsDescriptor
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
			this.supportedApis = new String[] { "Tibco Messaging", "JMS", "MSMQ" };
		}
		return supportedApis;
	}

}
