package com.dynatrace.diagnostics.portlets.memory.main;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;

/**
 * Portlet configuration for the memory dump main portlet. 
 */
public class MemoryDumpMainPortletConfig extends MemoryDumpPortletConfig<MemoryDumpMainDataModelConfig> {

	/**
	 * @param portletType the type of the portlet
	 */
	public MemoryDumpMainPortletConfig(PortletTypeInterface portletType) {
		// Only forwards the type; the generic argument fixes the data model config to
		// MemoryDumpMainDataModelConfig.
		super(portletType);
	}

}
