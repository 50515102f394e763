package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A GroupMethodSample is a aggregated tree. It is the result of aggregating multiple ThreadSamples into one. While
 * aggregating it uses only the first parent in each thread and aggregates the children.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class GroupMethodSample extends MethodSample implements AggregatedMethodSample {

	/**
	 * Each child maps to itself, so an equal sample finds the node to merge into.
	 */
	private Map<MethodSample, GroupMethodSample> childMap;
	private boolean recursive = false;

	/**
	 * Creates a new GroupMethodSample from the given sample.
	 *
	 * @param root
	 *            the Sample
	 * @param parent
	 *            the parent of this GroupMethodSample (may be null). The given root will not be stored as a parent.
	 */
	public GroupMethodSample(MethodSample root, GroupMethodSample parent) {
		this(root, root.getMethodInfo(), parent);
	}

	/**
	 * Creates a new GroupMethodSample from the given sample but with a replacement method info.
	 *
	 * @param original
	 *            original sample
	 * @param replacementSampling
	 *            replacement method info
	 * @param parent
	 *            the parent of this GroupMethodSample
	 */
	protected GroupMethodSample(MethodSample original, SamplingMethodInfo replacementSampling, GroupMethodSample parent) {
		// Counts start at zero and are filled by update. Children live in childMap, not in the
		// inherited array.
		super(replacementSampling, null, 0, 0);
		// Load factor 1.0 with the original's child count avoids rehashing while copying those
		// children.
		childMap = new HashMap<MethodSample, GroupMethodSample>(original.getChildren().length, 1.0f);
		setParent(parent);
		// The parent must be set before merging, because children created here compare parent
		// chains in equals.
		update(original);
	}

	/**
	 * Creates a new GroupMethodSample for deserialization.
	 */
	public GroupMethodSample(SamplingMethodInfo methodInfo, GroupMethodSample[] children, int active, int inactive, int activeAsLeaf,
			int inactiveAsLeaf, long cpuTime, long totalCpuTime, boolean recursive) {
		super(methodInfo, active, inactive, activeAsLeaf, inactiveAsLeaf, cpuTime, totalCpuTime);
		this.recursive = recursive;
		initChildren(children);
	}

	private void initChildren(GroupMethodSample[] children) {
		childMap = new HashMap<MethodSample, GroupMethodSample>(children.length);
		for (GroupMethodSample child : children) {
			child.setParent(this);
			// Deserialized children are reparented to this node.
			childMap.put(child, child);
		}
	}

	/**
	 * Aggregates the given sample and its children recursively into this GroupMethodSample.
	 *
	 * @param sample
	 *            the sample to update this GroupMethodSample with
	 */
	public final void update(MethodSample sample) {
		mergeSample(sample, 0);
		if (sample instanceof GroupMethodSample) {
			recursive |= ((GroupMethodSample) sample).recursive;
		}
	}

	/**
	 * A child with this node's own method is folded into this node at level 1. Its inclusive
	 * counts are already part of the outer occurrence. Example: a→a→b adds the inner a's active
	 * count only once.
	 */
	private void mergeSample(MethodSample sample, int recursionLevel) {
		accumulateCounts(sample, recursionLevel);
		for (MethodSample child : sample.getChildren()) {
			if (getMethodInfo() == child.getMethodInfo()) {
				mergeSample(child, 1);
			} else {
				// Lookup goes through hashCode and equals of the incoming child, which compare
				// method info.
				GroupMethodSample mergeTarget = childMap.get(child);
				if (mergeTarget == null) { // we have a new child --> copy
					// A new child copies the whole subtree at level 0, with this node as parent.
					GroupMethodSample mt = createGroupMethodSample(child);
					childMap.put(mt, mt);
				} else { // merge with existing child
					// The level drops by one per step down, so only the repeated part skips
					// inclusive counts.
					mergeTarget.mergeSample(child, Math.max(recursionLevel - 1, 0));
				}
			}
		}
	}

	/**
	 * Level 0 adds active, inactive and total CPU time. Deeper levels add nothing to these and
	 * mark the node recursive. Leaf counts and own CPU time are always added.
	 */
	private void accumulateCounts(MethodSample sample, int recursionLevel) {
		if (recursionLevel == 0) {
			active += sample.getActiveCount();
			inactive += sample.getInactiveCount();
			totalCpuTime += sample.totalCpuTime;
		} else {
			recursive = true;
		}
		activeAsLeaf += sample.getActiveAsLeafCount();
		inactiveAsLeaf += sample.getInactiveAsLeafCount();
		cpuTime += sample.cpuTime;
	}

	protected GroupMethodSample createGroupMethodSample(MethodSample sample) {
		return createGroupMethodSample(sample, this);
	}

	protected GroupMethodSample createGroupMethodSample(MethodSample sample, GroupMethodSample parent) {
		return new GroupMethodSample(sample, parent);
	}

	@Override
	public int getActiveCount() {
		return active;
	}

	@Override
	public int getInactiveCount() {
		return inactive;
	}

	@Override
	public int getActiveAsLeafCount() {
		return activeAsLeaf;
	}

	@Override
	public int getInactiveAsLeafCount() {
		return inactiveAsLeaf;
	}

	@Override
	public GroupMethodSample[] getChildren() {
		// Order follows HashMap iteration, not insertion. Subclasses choose the array type.
		return childMap.values().toArray(buildChildrenArray(childMap.size()));
	}

	protected GroupMethodSample[] buildChildrenArray(int size) {
		return new GroupMethodSample[size];
	}

	@Override
	public int getChildCount() {
		return childMap.size();
	}

	@Override
	public boolean equals(Object obj) {
		// Equal method infos are not enough: parents must match too.
		boolean result = super.equals(obj);
		if (result && obj instanceof GroupMethodSample) {
			return parentEquals((GroupMethodSample) obj);
		}
		return result;
	}

	/** for internal use only */
	protected boolean parentEquals(GroupMethodSample sample) {
		// equals only if their parents are equal
		GroupMethodSample parent = getParent();
		// A parent on one side only makes them unequal. Comparison walks up until either parent
		// has no method info; from there on they count as equal.
		if (parent != sample.getParent()) {
			if (parent == null || sample.getParent() == null) {
				return false;
			}
			if (parent.getMethodInfo() != null && sample.getParent().getMethodInfo() != null) { // not ThreadRoot
				// both have parents --> continue comparing parents
				return parent.equals(sample.getParent());
			}
		}
		return true;
	}

	@Override
	public GroupMethodSample getParent() {
		return (GroupMethodSample) super.getParent();
	}

	@Override
	public String toString() {
		return getMethodInfo() != null ? getMethodInfo().toString() : "<no method>";
	}

	/**
	 * Checks whether this sample or any of its descendants is contained in the given collection.
	 */
	public boolean isContainedDeep(Collection<Object> collValues) {
		// Depth-first. Matching uses the collection's contains, so for these nodes it includes the
		// parent-chain check.
		if (collValues.contains(this)) {
			return true;
		}
		GroupMethodSample[] children = getChildren();
		for (GroupMethodSample child : children) {
			if (child.isContainedDeep(collValues)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isRecursive() {
		return recursive;
	}
}
