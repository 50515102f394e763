package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

/**
 * Node directly below a thread root that keeps the thread it came from, so equal methods from
 * different threads stay apart.
 */
@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class GroupThreadRootMethodSample extends GroupMethodSample {

	/**
	 * Null when samples of several threads are aggregated into one tree.
	 */
	private final SamplingThreadInfo threadInfo;

	/**
	 * @param root
	 *            the root node
	 * @param threadInfo
	 *            the thread of this root, or null if samples of several threads are aggregated
	 */
	public GroupThreadRootMethodSample(MethodSample root, SamplingThreadInfo threadInfo) {
		// root's children are merged only once threadInfo is set, so the nodes they create keep it
		super(new MethodSample(root.getMethodInfo(), new MethodSample[0], 0, 0), null);
		this.threadInfo = threadInfo;
		update(root);
	}

	public GroupThreadRootMethodSample(SamplingMethodInfo methodInfo, GroupMethodSample[] children, int active, int inactive,
			int activeAsLeaf, int inactiveAsLeaf, long cpuTime, long totalCpuTime, SamplingThreadInfo threadInfo) {
		super(methodInfo, children, active, inactive, activeAsLeaf, inactiveAsLeaf, cpuTime, totalCpuTime, false);
		this.threadInfo = threadInfo;
	}

	@Override
	protected GroupMethodSample createGroupMethodSample(MethodSample sample, GroupMethodSample parent) {
		// Children of a node without method info are the tops of thread stacks. They become
		// thread-root nodes carrying the same thread info.
		if (parent.getMethodInfo() == null) {
			return new GroupThreadRootMethodSample(sample, threadInfo);
		}
		return super.createGroupMethodSample(sample, parent);
	}

	@Override
	protected boolean parentEquals(GroupMethodSample sample) {
		// Exact class match only. A null thread info on either side matches any thread.
		if (sample.getClass() == GroupThreadRootMethodSample.class) {
			return threadInfo == ((GroupThreadRootMethodSample) sample).threadInfo
					|| threadInfo == null || ((GroupThreadRootMethodSample) sample).threadInfo == null
					|| threadInfo.equals(((GroupThreadRootMethodSample) sample).threadInfo);
		}
		return super.parentEquals(sample);
	}

}
