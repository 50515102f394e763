/*
 * Result of a dump optimize step, with only the status fields it inherits.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

public class MemoryDumpOptimizeResult extends MemoryDumpAnalysisResult {
	
	public MemoryDumpOptimizeResult(){
		super();
	}
	

}
