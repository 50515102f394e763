/*
 * Configuration for the memory dump reference portlet, built on the shared memory dump analysis
 * configuration and reporting its content as the generic Other type.
 */
package com.dynatrace.diagnostics.portlets.memory.reference;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpAnalysisPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;

public class MemoryDumpReferencePortletConfig extends MemoryDumpAnalysisPortletConfig
{
	public MemoryDumpReferencePortletConfig(PortletTypeInterface type)
	{
		super(type);
	}

	public ContentType getContentType()
	{
		return ContentType.Other;
	}
}
