package com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer;

/**
 * represents an un-resolved thread sample<br>
 * this is used to separate deserialization from resolution
 *
 */

public class ThreadSampleTemplate {

	/**
	 * thread is the thread info's hash code as read from the stream.
	 */
	public ThreadSampleTemplate(final int thread, final MethodSampleTemplate rootNode, final long start, final long end) {
		this.startCpuTime = start;
		// An end before the start is clamped. Example: start 500, end 450 stores end 500, so end
		// minus start is never negative.
		if (end < start) {// do some correcting
			this.endCpuTime = start;
		} else {
			this.endCpuTime = end;
		}
		this.thread = thread;
		this.rootNode = rootNode;
	}

	/**
	 * the accumulated time spent on CPU at the start of this sample
	 */
	private final long startCpuTime;

	/**
	 * the accumulated time spent on CPU at the end of this sample, never less than {@link #startCpuTime}
	 */
	private final long endCpuTime;

	/**
	 * the id of the thread for which this sample is
	 */
	private final int thread;

	/**
	 * the root node of the call tree (bottom of the stack)
	 */
	private MethodSampleTemplate rootNode;

	/**
	 * get the accumulated CPU time at the start of this thread sample
	 * @return the start of this thread sample in CPU time
	 */
	public long getStartCpuTime() {
		return startCpuTime;
	}

	/**
	 * get the accumulated CPU time at the end of this thread sample
	 * @return the end of this thread sample in CPU time
	 */
	public long getEndCpuTime() {
		return endCpuTime;
	}

	/**
	 * get the id of the thread for which this sample is
	 * @return the id of the thread for which this sample is
	 */
	public int getThread() {
		return thread;
	}

	/**
	 * set the root node of this sample, can only be done once
	 * @param rootNode the root node of the call tree
	 */
	public void setRootNode(final MethodSampleTemplate rootNode) {
		// Only a null root may be replaced. A root passed to the constructor makes this throw.
		if(this.rootNode != null) {
			throw new IllegalStateException("the root node must not be changed");
		}
		this.rootNode = rootNode;
	}

	public MethodSampleTemplate getRootNode() {
		return rootNode;
	}

}
