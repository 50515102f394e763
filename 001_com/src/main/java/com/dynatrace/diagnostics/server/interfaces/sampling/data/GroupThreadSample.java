/*
 * Folds many thread samples into one. It adds up their CPU durations and merges each sample's root
 * call tree into a single aggregated root. Its start CPU time is fixed at 0 and its end equals the
 * summed duration, so end minus start equals the duration. A merge that recurses too deep is
 * caught and logged, and the tree stays partly merged.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.logging.Level;
import java.util.logging.Logger;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class GroupThreadSample extends ThreadSample {

	private static final Logger logger = Logger.getLogger(GroupThreadSample.class.getName());

	/**
	 * Sum of getCpuDuration over every sample passed to update, unless setCpuDuration replaces it.
	 */
	private long cpuDuration;

	/**
	 * @param sample
	 *            the first sample to aggregate
	 * @param shouldCreateThreadInfo
	 *            true to keep the thread info of the given sample in the root node
	 */
	public GroupThreadSample(ThreadSample sample, boolean shouldCreateThreadInfo) {
		// The root has no method info. Its thread info is kept only if the flag is set, and the
		// first sample is merged into it right away.
		this(
				sample,
				new GroupThreadRootMethodSample(
						new MethodSample(
								null,
								new MethodSample[0],
								0,
								0
						),
						shouldCreateThreadInfo ? sample.getThreadInfo() : null)
		);
	}

	protected GroupThreadSample(ThreadSample original, GroupMethodSample root) {
		super(original.getThreadInfo(), null, 0, 0);
		// The root must be assigned before update, because update merges into getRootNode.
		this.rootNode = root;
		update(original);
	}

	/**
	 * Leaves the root node, thread and duration unset; setRootMethod, setThreadInfo and
	 * setCpuDuration fill them.
	 */
	public GroupThreadSample() {
	}

	/**
	 * Aggregates the given ThreadSample recursively into this ThreadSample.
	 */
	public final void update(ThreadSample sample) {
		assert sample.getEndCpuTime() >= 0 : "endCpuTime is " + sample.getEndCpuTime();
		assert sample.getStartCpuTime() >= 0 : "startCpuTime is " + sample.getStartCpuTime();
		assert sample.getEndCpuTime() >= sample.getStartCpuTime() : "start cpu time is after end cpu time: "
				+ sample.getStartCpuTime() + " / " + sample.getEndCpuTime();

		// The duration is added before the tree merge, so it still counts if the merge is aborted
		// below.
		cpuDuration += sample.getCpuDuration();
		// limit on maximum stackdepth
		try {
			// The merge recurses once per call level, so a very deep stack can overflow it. The
			// error is caught here and logged, and the tree keeps whatever was merged before that.
			getRootNode().update(sample.getRootNode());
		} catch (StackOverflowError e) {
			logger.log(Level.SEVERE, "cannot aggregate all sampling data because the call depth is too high.");
		}
	}

	@Override
	public GroupMethodSample getRootNode() {
		return (GroupMethodSample) rootNode;
	}

	@Override
	public long getStartCpuTime() {
		return 0;
	}

	@Override
	public long getEndCpuTime() {
		return cpuDuration;
	}

	@Override
	public long getCpuDuration() {
		return cpuDuration;
	}

	@Override
	public long getCpuDurationInMillis() {
		// CPU times are divided by one million and truncated, so 2,500,000 becomes 2.
		return (long) (getCpuDuration() / MethodSample.CPU_TIME_TO_MS);
	}

	public void setCpuDuration(long cpuDuration) {
		this.cpuDuration = cpuDuration;
	}

	public void setThreadInfo(SamplingThreadInfo thread) {
		this.thread = thread;
	}

	public void setRootMethod(GroupMethodSample rootNode) {
		this.rootNode = rootNode;
	}

	@Override
	public String toString() {
		return getThreadInfo().toString();
	}

}
