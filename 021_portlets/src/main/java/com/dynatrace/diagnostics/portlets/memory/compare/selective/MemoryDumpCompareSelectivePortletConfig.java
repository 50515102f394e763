/*
 * Selective variant of the dump comparison portlet configuration; it passes its portlet type
 * straight to MemoryDumpComparePortletConfig and adds nothing else.
 */
package com.dynatrace.diagnostics.portlets.memory.compare.selective;

import com.dynatrace.diagnostics.portlets.memory.compare.MemoryDumpComparePortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;

public class MemoryDumpCompareSelectivePortletConfig extends MemoryDumpComparePortletConfig {
	
	public MemoryDumpCompareSelectivePortletConfig(PortletTypeInterface portletType) {
		super(portletType);
	}
	
}
