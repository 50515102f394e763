/*
 * Holds one enabled flag, true by default, with no accessors.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

public class MemoryDumpCustomClassFilter {
	
	private boolean enabled = true;

}
