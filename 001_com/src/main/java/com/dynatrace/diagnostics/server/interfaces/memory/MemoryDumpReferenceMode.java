package com.dynatrace.diagnostics.server.interfaces.memory;

public enum MemoryDumpReferenceMode {
	/**
	 * keep shallow alive
	 */
	ByKeepAlive,
	/**
	 * keep idom, ref count and shallow alive 
	 */
	ByReferences;
	
	/**
	 * Any unknown ordinal, including a negative one, returns null rather than throwing.
	 */
	public static MemoryDumpReferenceMode fromOrdinal(int ordinal) {
		if (ordinal == ByKeepAlive.ordinal()) {
			return ByKeepAlive;
		} else if (ordinal == ByReferences.ordinal()) {
			return ByReferences;
		} else {
			return null;
		}
	}
}
