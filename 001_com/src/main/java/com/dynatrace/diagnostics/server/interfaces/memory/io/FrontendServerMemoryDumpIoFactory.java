package com.dynatrace.diagnostics.server.interfaces.memory.io;

/**
 * Memory Dump IO Factory that can be used in FrontendServer or SDKServer processes that are
 * not expected to do a post-processing step during getReader call.
 */
public class FrontendServerMemoryDumpIoFactory extends ServerMemoryDumpIOFactory {

	/**
	 * Passes false to the base factory, so getReader does no post-processing.
	 */
	public FrontendServerMemoryDumpIoFactory() {
		super(false);
	}

}
