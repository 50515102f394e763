package com.dynatrace.diagnostics.server.interfaces.sampling.io.serializer;

/**
 * represents an un-resolved method sample<br>
 * this is used to separate deserialization from resolution
 */

public class MethodSampleTemplate {
	/**
	 * children is stored as given. The reader passes one shared empty array to every leaf, so
	 * leaves have an empty array rather than null.
	 */
	public MethodSampleTemplate(final long methodInfo, final MethodSampleTemplate[] children, final int active, final int inactive, final long cpuTime) {
		this.active = active;
		this.inactive = inactive;
		this.children = children;
		this.methodInfo = methodInfo;
		this.cpuTime = cpuTime;
		adoptChildren();
	}

	/**
	 * makes this node the parent of each of its {@link #children}
	 */
	private void adoptChildren() {
		if(children != null) {
			for(final MethodSampleTemplate child : children) {
				if(child != null) {
					child.parent = this;
				}
			}
		}
	}

	/**
	 * the number of active (on CPU) methods
	 */
	protected int active;

	/**
	 * the number of inactive (sleeping, sync/IO wait) methods
	 */
	protected int inactive;

	protected long cpuTime;

	/**
	 * the children of this method (if any)<br>
	 * use {@link #setChildren(MethodSampleTemplate[])} to set {@link #children}
	 */
	private MethodSampleTemplate[] children;

	/**
	 * the parent of this node or {@code null} if this is the root of this thread<br>
	 * node instances are created bottom-up, so this is set on the {@link #children} when they are given to their parent
	 */
	private MethodSampleTemplate parent;

	/**
	 * the identifier of the method of this sample<br>
	 * this is not an instance reference, because the instance would not be loaded yet
	 */
	private final long methodInfo;

	/**
	 * get the active-count
	 * @return the number of active (on-cpu) samples
	 */
	public int getActive() {
		return active;
	}

	/**
	 * get the inactive(==waiting)-count
	 * @return the number of samples in which this method was not on-cpu
	 */
	public int getInactive() {
		return inactive;
	}

	public long getCpuTime() {
		return cpuTime;
	}

	/**
	 * set the children of this node, can only be called once
	 * @param children the children of this node
	 */
	public void setChildren(final MethodSampleTemplate[] children) {
		// Only a null children array may be replaced. Any array given to the constructor, even an
		// empty one, makes this throw.
		if(this.children != null) {
			throw new IllegalStateException("the children must not be changed");
		}
		this.children = children;
		adoptChildren();
	}

	public MethodSampleTemplate[] getChildren() {
		return children;
	}

	public MethodSampleTemplate getParent() {
		return parent;
	}

	/**
	 * The id is 0 when the written node had no method info.
	 */
	public long getMethodInfo() {
		return methodInfo;
	}

}
