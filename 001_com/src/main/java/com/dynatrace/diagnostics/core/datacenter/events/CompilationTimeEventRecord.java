/*
 * Carries a compilation's tag ID, path name and CPU time as a runtime suspension record.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

public class CompilationTimeEventRecord extends RuntimeSuspensionEventRecord {
	public int tagId;
	public String pathName;
	public long cpuTime;
	public CompilationTimeEventRecord() {
		reason = 8;		
	}
}
