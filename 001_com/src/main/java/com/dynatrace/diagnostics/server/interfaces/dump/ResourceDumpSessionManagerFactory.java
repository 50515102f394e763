/*
 * A single entry point for three dump accessors (memory post-processing, thread dumps and
 * sampling), so callers fetch each kind through one factory that also takes part in
 * request/response handling.
 */
package com.dynatrace.diagnostics.server.interfaces.dump;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpPostProcessingInterface;
import com.dynatrace.diagnostics.server.interfaces.sampling.SamplingAccessInterface;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpAccessInterface;
import com.dynatrace.diagnostics.util.interfaces.RequestResponseHandlerAdapter;

public interface ResourceDumpSessionManagerFactory extends RequestResponseHandlerAdapter {
	
	public MemoryDumpPostProcessingInterface getMemoryDumpAccessor();
	
	public ThreadDumpAccessInterface getThreadDumpAccessor();

	public SamplingAccessInterface getSamplingAccessor();

}
