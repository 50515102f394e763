package com.dynatrace.diagnostics.server.interfaces;

/**
 * Callback to request a memory cleanup procedure
 * 
 */
public interface ServerMemoryRequest {

	/**
	 * request the server to free heap memory
	 * 
	 * @param heapSize
	 * 			  the requested heap size
	 * @throws IllegalArgumentException
	 * 			  if the argument is invalid
	 */
	long freeHeapMemory(long heapSize) throws IllegalArgumentException;

}
