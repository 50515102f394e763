/*
 * Public mutable counters for the object cache, all starting at zero.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.io;

public class MemoryDumpReaderCacheStatistics {
	public int maxNumCachedObjects = 0;
	public int objCacheHits = 0;
	public int objCacheMisses = 0;	
}
