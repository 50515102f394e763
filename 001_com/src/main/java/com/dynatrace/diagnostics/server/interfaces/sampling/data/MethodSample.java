package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * An instance of this class represents a sample of a method together with its sample counts, CPU times and its
 * position in the call tree (children and parent).
 */
@SerializedBy({
		"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory",
		"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory"
})
public class MethodSample implements MethodSampleInterface {

	// Null marks a node without a method, such as a thread root.
	private final SamplingMethodInfo methodInfo;
	/** Active sample count of this method. */
	protected int active;
	/** Inactive sample count of this method. */
	protected int inactive;
	/** Active sample count of this method not attributed to its children. */
	protected int activeAsLeaf;
	/** Inactive sample count of this method not attributed to its children. */
	protected int inactiveAsLeaf;
	/** Child elements. Not all subclasses use this field. */
	private MethodSample[] children;
	/** CPU time of the method itself without any children in nanoseconds */
	protected long cpuTime;
	/** total CPU time of the method including the all child methods */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpSerializationFactory")
	protected long totalCpuTime;

	// Set by the constructors only on children that have a method info.
	private MethodSample parent;

	// Nanoseconds per millisecond.
	public static final double CPU_TIME_TO_MS = 1000000d;

	protected MethodSample(SamplingMethodInfo methodInfo, MethodSample[] children, int active, int inactive) {
		// Duration 0 and count 0 make computeCpuTime leave cpuTime at 0.
		this(methodInfo, children, active, inactive, 0L, 0);
	}

	/**
	 * Creates a sample whose given cpu time belongs to this method only, not to its children.
	 */
	public MethodSample(SamplingMethodInfo methodInfo, MethodSample[] children, int active, int inactive, long cpuTime) {
		super();
		this.children = children;
		this.active = active;
		this.inactive = inactive;
		this.methodInfo = methodInfo;
		// Leaf counts start at the inclusive counts, and each child with a method info subtracts
		// its inclusive counts. Example: active 10 with children of 4 and 3 gives activeAsLeaf 3.
		activeAsLeaf = active;
		inactiveAsLeaf = inactive;
		if (children != null) {
			for (MethodSample child : children) {
				// Children without method info neither reduce counts nor get a parent, and must
				// have no children themselves.
				if (child.getMethodInfo() != null) {
					activeAsLeaf -= child.getActiveCount();
					inactiveAsLeaf -= child.getInactiveCount();
					// Total CPU time is the sum of the children's totals plus this method's own
					// CPU time.
					totalCpuTime += child.totalCpuTime;
					child.parent = this;
				} else {
					assert child.getChildCount() == 0 : "child without method has children";
				}
			}
		}
		this.cpuTime = cpuTime;
		this.totalCpuTime += cpuTime;
	}

	/**
	 * Constructor for CPU time in dump-based timelines. CPU time is duration / count * activeAsLeaf
	 *
	 * @param methodInfo
	 *            the sampled method
	 * @param children
	 *            the child samples
	 * @param active
	 *            active count
	 * @param inactive
	 *            inactive count
	 * @param duration
	 *            cpu duration of all samples
	 * @param count
	 *            number of samples
	 */
	public MethodSample(SamplingMethodInfo methodInfo, MethodSample[] children, int active, int inactive, long duration, int count) {
		super();
		this.children = children;
		this.active = active;
		this.inactive = inactive;
		this.methodInfo = methodInfo;
		activeAsLeaf = active;
		inactiveAsLeaf = inactive;
		if (children != null) {
			for (MethodSample child : children) {
				if (child.getMethodInfo() != null) {
					activeAsLeaf -= child.getActiveCount();
					inactiveAsLeaf -= child.getInactiveCount();
					totalCpuTime += child.totalCpuTime;
					child.parent = this;
				} else {
					assert child.getChildCount() == 0 : "child without method has children";
				}
			}
		}
		// Must follow the loop, since the CPU share is scaled by the final activeAsLeaf.
		computeCpuTime(duration, count);
		this.totalCpuTime += cpuTime;
	}

	/** for internal use or for subclasses */
	protected MethodSample(SamplingMethodInfo replacementSampling, int getActiveCount, int getInactiveCount,
			int getActiveAsLeafCount, int getInactiveAsLeafCount, long cpuTime, long totalCpuTime) {
		// Values are taken as given. Children and parent stay unset.
		this.methodInfo = replacementSampling;
		this.active = getActiveCount;
		this.inactive = getInactiveCount;
		this.activeAsLeaf = getActiveAsLeafCount;
		this.inactiveAsLeaf = getInactiveAsLeafCount;
		this.cpuTime = cpuTime;
		this.totalCpuTime = totalCpuTime;
	}

	@Override
	public SamplingMethodInfo getMethodInfo() {
		return methodInfo;
	}

	public int getActiveCount() {
		return active;
	}

	public int getInactiveCount() {
		return inactive;
	}

	public int getActiveAsLeafCount() {
		return activeAsLeaf;
	}

	public int getInactiveAsLeafCount() {
		return inactiveAsLeaf;
	}

	/**
	 * All directly called methods as samples.
	 */
	public MethodSample[] getChildren() {
		return children;
	}

	public int getChildCount() {
		return children != null ? children.length : 0;
	}

	public void setChildren(MethodSample[] children) {
		this.children = children;
	}

	/**
	 * returns the caller method for a {@link LeafMethodSample} or the parent method for a {@link ThreadSample} or a
	 * {@link GroupMethodSample}.
	 */
	public MethodSample getParent() {
		return parent;
	}

	protected void setParent(MethodSample parent) {
		this.parent = parent;
	}

	/** true if samples were taken with this method as leaf */
	public boolean isLeaf() {
		// Both leaf counts are checked, so a method sampled only while inactive is still a leaf.
		return activeAsLeaf > 0 || inactiveAsLeaf > 0;
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hashCode use only method info, and two samples without method info are
		// equal.
		return equalsLight(o);
	}

	// Leaf samples times period. Example: 3 active plus 2 inactive at period 10 gives 50.
	public long getExecutionTime(long samplingPeriod) {
		return (activeAsLeaf + inactiveAsLeaf) * samplingPeriod;
	}

	public long getTotalTime(long timePerSample) {
		return (active + inactive) * timePerSample;
	}

	/**
	 * Compares only the method info of both samples.
	 */
	protected final boolean equalsLight(Object obj) {
		if (obj == this) {
			return true;
		} else if (!(obj instanceof MethodSample)) {
			return false;
		} else if (methodInfo == ((MethodSample) obj).methodInfo) {
			return true;
		} else if (methodInfo == null) {
			return false;
		} else {
			return methodInfo.equals(((MethodSample) obj).methodInfo);
		}
	}

	@Override
	public int hashCode() {
		return methodInfo == null ? -1 : methodInfo.hashCode();
	}

	/**
	 * returns the cpu time of the method itself without the included times of its children
	 */
	public long getCpuTime() {
		return cpuTime;
	}

	/**
	 * returns the CPU time of the method itself without the included times of its children but in milliseconds
	 */
	public long getCpuTimeInMillis() {
		// Truncates: 1,999,999 ns gives 1 ms.
		return (long) (cpuTime / CPU_TIME_TO_MS);
	}

	public long getTotalCpuTime() {
		return totalCpuTime;
	}

	public long getTotalCpuTimeInMillis() {
		return (long) (totalCpuTime / CPU_TIME_TO_MS);
	}

	/**
	 * Sets cpuTime to this sample's share of the given CPU time.
	 *
	 * @param totalCpuTime
	 *            CPU time to distribute on samples
	 * @param totalSamples
	 *            number of samples to distribute to
	 */
	private void computeCpuTime(long totalCpuTime, int totalSamples) {
		if (totalSamples > 0) {
			assert totalCpuTime >= 0 : "got a negative cpu duration: " + totalCpuTime;

			// Divides before multiplying, so remainders are lost. Example: 1000 over 3 samples is
			// 333 each; activeAsLeaf 2 gives 666. A count of 0 leaves cpuTime unchanged.
			this.cpuTime = (totalCpuTime / totalSamples) * activeAsLeaf;
		}
	}

	@Override
	public String toString() {
		return methodInfo != null ? methodInfo.toString() : "<no method>";
	}

	// True counts an active sample, false an inactive one. Leaf counts are not touched.
	public void active(boolean onStack) {
		if (onStack) {
			active++;
		} else {
			inactive++;
		}
	}

	public void activeAsLeaf(boolean onStack) {
		if (onStack) {
			activeAsLeaf++;
		} else {
			inactiveAsLeaf++;
		}
	}

	public void setCpuTime(long cpuTime) {
		this.cpuTime = cpuTime;
	}

	public void setTotalCpuTime(long totalCpuTime) {
		this.totalCpuTime = totalCpuTime;
	}
}
