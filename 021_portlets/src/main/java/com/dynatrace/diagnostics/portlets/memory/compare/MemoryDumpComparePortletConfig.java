package com.dynatrace.diagnostics.portlets.memory.compare;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpPortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;

/**
 * Configuration class for the memory dumps comparison portlet.
 */
public class MemoryDumpComparePortletConfig extends MemoryDumpPortletConfig<MemoryDumpCompareDataModelConfig> {

    /**
     * Standard constructor
     *
     * @param type corresponding portlet type
     */
    public MemoryDumpComparePortletConfig(PortletTypeInterface type) {
        // All settings, such as the optimize flag, come from the base config.
        super(type);
    }

}
