/*
 * Combines a resource dump table config with a selective content table config for the base memory
 * dump config. The constructor is package-private, so it can only be called inside this package.
 */
package com.dynatrace.diagnostics.portlets.memory.selective;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataModelConfig;
import com.dynatrace.diagnostics.portlets.resourcedump.ResourceDumpTableConfig;

public class SelectiveDumpDataModelConfig extends MemoryDumpDataModelConfig
{
	SelectiveDumpDataModelConfig(ResourceDumpTableConfig resourceDumpTableConfig, SelectiveDumpTableConfig contentTableConfig) 
	{
		super(resourceDumpTableConfig, contentTableConfig);
	}
}
