/*
 * Ties the memory dump portlet config to SelectiveDumpDataModelConfig as its data model config
 * type.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;

public class SelectiveDumpPortletConfig extends MemoryDumpPortletConfig<SelectiveDumpDataModelConfig> {

	public SelectiveDumpPortletConfig(PortletTypeInterface type) {
		super(type);
	}

}
