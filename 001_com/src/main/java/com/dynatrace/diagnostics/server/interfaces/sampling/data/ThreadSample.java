/*
 * Holds one thread's sampled call tree for a round, plus the thread's CPU time at the start and
 * end of the round. Equality follows the thread info, so a set of these, as Sample holds, keeps
 * one entry per thread id. The active and inactive counts are read from the first child of the
 * root node, with -1 standing for no tree. isLeaf searches the whole tree depth first.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;
import com.dynatrace.diagnostics.util.serializer.SupportedTypes;

@SerializedBy({"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory"})
public class ThreadSample {

	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	protected long startCpuTime;
	
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
	protected long endCpuTime;
	
	protected SamplingThreadInfo thread;
	
	@SupportedTypes("com.dynatrace.diagnostics.server.interfaces.sampling.data.GroupMethodSample")
	@ExcludeFromSerializer("ANY")
	protected MethodSample rootNode;

	protected ThreadSample() { }
	
	// If the start CPU time exceeds the end, the end is raised to the start. Start 500 and end 300
	// give a CPU duration of 0 rather than -200.
	public ThreadSample(SamplingThreadInfo thread, MethodSample rootNode, long startCpuTime, long endCpuTime) {
		assert thread != null : "got no threadInfo";
		this.startCpuTime = startCpuTime;
		this.endCpuTime = endCpuTime;
		this.thread = thread;
		this.rootNode = rootNode;
		if (startCpuTime > endCpuTime) {
			this.endCpuTime = startCpuTime;
		}
	}

	public MethodSample getRootNode() {
		return this.rootNode;
	}
	
	public long getStartCpuTime() {
		return this.startCpuTime;
	}
	
	public long getEndCpuTime() {
		return this.endCpuTime;
	}

	public SamplingThreadInfo getThreadInfo() {
		return this.thread;
	}
	
	@Override
	public int hashCode() { return this.thread.hashCode(); }

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof ThreadSample)) {
			return false;
		}
		return this.thread.equals(((ThreadSample)obj).thread);
	}

	// The first child of the root is taken to carry the thread's counts. A missing root or a root
	// without children yields -1.
	public int getActiveCount() {
		if(getRootNode() == null) {
			return -1;
		}
		if(getRootNode().getChildCount() == 0) {
			return -1;
		}
		return getRootNode().getChildren()[0].getActiveCount();
	}

	public int getInactiveCount() {
		if(getRootNode() == null) {
			return -1;
		}
		if((getRootNode().getChildren() == null) || (getRootNode().getChildren().length == 0)) {
			return -1;
		}
		return getRootNode().getChildren()[0].getInactiveCount();
	}
	
	public long getCpuDuration() {
		return this.endCpuTime - this.startCpuTime;
	}

	/**
	 * 	returns the cpu duration in milli seconds
	 */
	public long getCpuDurationInMillis() {
		return (long)(getCpuDuration() / 1000000d);
	}

	/**
	 * returns the time over all samples
	 * @param interval
	 */
	public long getTotalTime(long interval) {
		// An active count of 3 and an inactive count of 2 with an interval of 10 give 50. With no
		// tree, both counts are -1, so the sum is -2 and the method returns -1.
		int samples = getActiveCount() + getInactiveCount();
		if (samples > 0) {
			return samples * interval;
		}
		
		return -1;
	}

	/**
	 * @param methodId
	 * @return true if it is a leaf in the call stack
	 */
	public boolean isLeaf(long methodId) {
		if (rootNode != null) {
			return hasLeafWithMethodId(rootNode, methodId);
		}
		return false;
	}
	
	// A node matches only if its method id equals the one sought and it is itself a leaf.
	// Otherwise the children are searched, and the first hit ends the search.
	private boolean hasLeafWithMethodId(MethodSample ms, long methodId) {
		if (ms.getMethodInfo() != null && ms.getMethodInfo().getMethodId() == methodId && ms.isLeaf()) {
			return true;
		}
		for (MethodSample childMS : ms.getChildren()) {
			if (hasLeafWithMethodId(childMS, methodId)) {
				return true;
			}
		}
		return false;
	}

	/** sum cpu time in milliseconds
	 */
	public long getTotalCpuDurationOfChildrenInMillis() {
		// Adds up the children's total CPU times in nanoseconds, then divides by one million and
		// truncates.
		long retVal = 0;
		for (MethodSample child: getRootNode().getChildren()) {
			retVal = retVal + child.getTotalCpuTime();
		}
		return (long)(retVal / 1000000d);
	}
	
}
