/*
 * Configuration for the memory dump root path portlet, built on the shared memory dump analysis
 * configuration and reporting its content as the generic Other type.
 */
package com.dynatrace.diagnostics.portlets.memory.rootPath;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpAnalysisPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.ContentType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;

public class MemoryDumpRootPathPortletConfig extends MemoryDumpAnalysisPortletConfig
{

	public MemoryDumpRootPathPortletConfig(PortletTypeInterface type)
	{
		super(type);
	}

	public ContentType getContentType()
	{
		return ContentType.Other;
	}
}
