package com.dynatrace.diagnostics.portlets.memory.main;

import com.dynatrace.diagnostics.portlets.memory.MemoryDumpDataModel;

/**
 * The data model of the memory dump main portlet.
 * No additional functionality is currently required.
 *
 */
public class MemoryDumpMainDataModel extends MemoryDumpDataModel {}
