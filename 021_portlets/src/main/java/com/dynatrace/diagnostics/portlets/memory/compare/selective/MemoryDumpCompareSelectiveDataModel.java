/*
 * Turns on selective mode for the dump comparison data model by making isSelective return true.
 */
package com.dynatrace.diagnostics.portlets.memory.compare.selective;

import com.dynatrace.diagnostics.portlets.memory.compare.MemoryDumpCompareDataModel;

public class MemoryDumpCompareSelectiveDataModel extends MemoryDumpCompareDataModel {
	
	@Override
	protected boolean isSelective() {
		return true;
	}
	
}
