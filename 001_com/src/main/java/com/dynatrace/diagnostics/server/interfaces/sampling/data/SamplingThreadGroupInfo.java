package com.dynatrace.diagnostics.server.interfaces.sampling.data;

/**
 * This class includes information about the thread group of a specific thread.
 *
 */
public class SamplingThreadGroupInfo
{
	private final SamplingThreadInfo samplingThreadInfo;
	//toplevel method sample for this thread
	@SuppressWarnings("unused")
	private MethodSample rootMethod;
	//collected cpu time for this thread
	@SuppressWarnings("unused")
	private long cpuTime;
	
	/**
	 * The thread info is fixed here and never reassigned.
	 */
	public SamplingThreadGroupInfo(SamplingThreadInfo samplingThreadInfo) 
	{
		this.samplingThreadInfo = samplingThreadInfo;
	}

	public void update(ThreadSample sample) 
	{
	}
}
