/*
 * Reference table configuration, identical to the memory dump content table configuration it
 * extends.
 */
package com.dynatrace.diagnostics.portlets.memory.reference;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpContentTableConfig;

public class MemoryDumpReferenceTableConfig extends MemoryDumpContentTableConfig
{
}
