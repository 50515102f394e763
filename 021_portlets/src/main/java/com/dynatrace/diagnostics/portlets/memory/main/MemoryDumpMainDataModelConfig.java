package com.dynatrace.diagnostics.portlets.memory.main;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentTableConfig;
import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataModelConfig;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTableConfig;

/**
 * The data model configuration for the memory dump main portlet
 */
public class MemoryDumpMainDataModelConfig extends MemoryDumpDataModelConfig {

	/**
	 * Constructor.
	 * @param resourceDumpTableConfig  Table configuration for main dump table
	 * @param contentTableConfig       Configuration of content table
	 */
	MemoryDumpMainDataModelConfig(ResourceDumpTableConfig resourceDumpTableConfig, MemoryDumpContentTableConfig contentTableConfig) {
		// Package-private; the main data provider creates it in createDefaultDataModelConfig.
		super(resourceDumpTableConfig, contentTableConfig);
	}

}
