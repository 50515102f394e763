package com.dynatrace.diagnostics.server.interfaces.dump;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpAccessInterface;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingAccessInterface;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpAccessInterface;

/**
 * Each factory serves one dump kind; the accessors for the other kinds return null, so callers
 * must check the result before use.
 */
public interface ResourceDumpFactoryInterface {

	/**
	 * return the accessor for heap dump resource dumps, for others, return <b>null</b>
	 *
	 * @return
	 * 			the heap dump accessor
	 */
	MemoryDumpAccessInterface getMemoryDumpAccessor();

	/**
	 * return the accessor for thread dump resource dumps, for others, return <b>null</b>
	 * 
	 * @return
	 * 			the thread dump accessor
	 */
	ThreadDumpAccessInterface getThreadDumpAccessor();

	/**
	 * return the accessor for sampling resource dumps, for others, return <b>null</b>
	 * 
	 * @return
	 * 			the sampling accessor
	 */
	SamplingAccessInterface getSamplingAccessor();

}
