/*
 * Extends a sampling node with per-state sample counters, a list of sampling leaves and a set of
 * depending sampling nodes. A sample arrives through addSamplingLeaf. If the receiving node is
 * itself the target parent, the sample is counted there. Otherwise the parent is found among the
 * receiver's leaves or appended to them; a newly appended parent also takes the path of sampling
 * nodes as dependents, and then counts the sample. clearSamplingLeafs drops both collections so
 * they are rebuilt from scratch.
 */
package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;
import com.dynatrace.diagnostics.global.transactionsampling.Sample;
import com.dynatrace.diagnostics.types.purepath.NodeInfoInterface;
import com.dynatrace.diagnostics.util.collections.New;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

@ExcludeFromSerializer("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
class EnhancedSamplingNodeInfo extends SamplingNodeInfo {
	
	private static final long serialVersionUID = 0;
	/**
	 * Created lazily as an identity-based set, so nodes are deduplicated by reference rather than
	 * by equals; null until the first add.
	 */
	private Collection<EnhancedSamplingNodeInfo> dependingSamplingNodes;
	/**
	 * A sample raises each counter whose state flag it reports, so one sample can raise several
	 * counters and be counted more than once by getSamplingInvocations.
	 */
	private int samplingCpuInvocations = 0;
	private int samplingWaitInvocations = 0;
	private int samplingBlockedInvocations = 0;
	/**
	 * Null until addSamplingLeaf first appends. Entries keep their insertion order, and the search
	 * in addSamplingLeaf treats that order as ascending by level.
	 */
	private List<EnhancedSamplingNodeInfo> samplingLeafs;
	/**
	 * Set on each node of a path handed to addDependingSamplingNodes of a non-sampling node.
	 */
	private boolean hasInstrumentedChild = false;
	private boolean wasMatched;
	private MethodRecord methodRecord;

	@SuppressWarnings("unchecked")
	EnhancedSamplingNodeInfo(MethodRecord methodRecord) {
		this.methodRecord = methodRecord;
	}
	
	@SuppressWarnings("unchecked")
	EnhancedSamplingNodeInfo(NodeInfoInterface parent, MethodRecord methodRecord) {
		super(parent);
		this.methodRecord = methodRecord;
	}

	/**
	 * @return the number of times this node was seen by a sample which was in the cpu state. This could be a false positive.
	 */
	public int getSamplingCpuInvocations() {
		return samplingCpuInvocations;
	}

	/**
	 * @return the number of times this node was seen by a sample which was in the wait state. This could be a false positive.
	 */
	public int getSamplingWaitInvocations() {
		return samplingWaitInvocations;
	}

	/**
	 * @return the number of times this node was seen by a sample which was in the blocked state. This could be a false positive.
	 */
	public int getSamplingBlockedInvocations() {
		return samplingBlockedInvocations;
	}
	
	public MethodRecord getMethodRecord() {
		return methodRecord;
	}
	
	@SuppressWarnings("unchecked")
	void addSamplingLeaf(EnhancedSamplingNodeInfo parent, List<EnhancedSamplingNodeInfo> samplingNodePath, Sample sample) {
		// When this node is the parent itself, the sample is counted here and no leaf list is
		// created.
		if (this == parent) {
			// we already found the correct parent
			recordSample(sample);
			return;
		}
		// A parent that is not a sampling node drops the sample without counting it.
		if (!parent.isSamplingNode()) {
			// only sampling node are allowed to have sampling leafs
			return;
		}
		// Asks whether assertions are enabled for this class, so the path check loop is skipped
		// entirely when they are off.
		if (getClass().desiredAssertionStatus()) {
			for (EnhancedSamplingNodeInfo node : samplingNodePath) {
				assert node.isSamplingNode() : "not a sampling node: " + node;
			}
		}
		if (samplingLeafs == null) {
			samplingLeafs = New.ArrayList(3);
		}
		
		if (!samplingLeafs.isEmpty()) {
			// Scans from the newest leaf backwards and compares by reference. Example: leaves at
			// levels 2, 4, 5 and a parent at level 4 check 5, then 4, then stop at 2 because it is
			// below the parent's level.
			for (int i = samplingLeafs.size() - 1; i >= 0; --i) {
				EnhancedSamplingNodeInfo samplingLeaf = samplingLeafs.get(i);
				if (samplingLeaf == parent) {
					samplingLeaf.recordSample(sample);
					return;
				}
				if (samplingLeaf.getLevel() < parent.getLevel()) {
					/*
					 * as the list is ordered by level we don't have to iterate through the complete list
					 */
					break;
				}
			}
		}
		// Only reached when no matching leaf was found. Dependents are registered before the
		// sample is counted.
		samplingLeafs.add(parent);
		parent.addDependingSamplingNodes(samplingNodePath);
		parent.recordSample(sample);
	}

	@SuppressWarnings("unchecked")
	public void addDependingSamplingNodes(List<EnhancedSamplingNodeInfo> samplingNodeParents) {
		// An empty path returns before the set is created, so getDependingSamplingNodes keeps
		// returning an empty list.
		if (samplingNodeParents.isEmpty()) {
			return;
		}
		if (dependingSamplingNodes == null) {
			dependingSamplingNodes = New.IdentityHashSet();
		}
		dependingSamplingNodes.addAll(samplingNodeParents);
		// When this node is not a sampling node, every node in the path is flagged as having an
		// instrumented child.
		if (!isSamplingNode()) {
			for (EnhancedSamplingNodeInfo samplingNode : samplingNodeParents) {
				samplingNode.setHasInstrumentedChildren(true);
			}
		}
		
	}

	public void addDependingSamplingNode(EnhancedSamplingNodeInfo dependingSamplingNode) {
		if (dependingSamplingNodes == null) {
			dependingSamplingNodes = New.IdentityHashSet();
		}
		dependingSamplingNodes.add(dependingSamplingNode);
	}
	
	public Collection<EnhancedSamplingNodeInfo> getDependingSamplingNodes() {
		// Returns the live set when it exists, not a copy.
		return dependingSamplingNodes != null ? dependingSamplingNodes : Collections.<EnhancedSamplingNodeInfo>emptyList();
	}
	
	private void recordSample(Sample sample) {
		// Each of the three flags is checked independently of the others.
		countCpuInvocation(sample.possiblyUsedCpu());
		countWaitInvocation(sample.isWaiting());
		countBlockedInvocation(sample.isBlocked());
	}
	
	private void countCpuInvocation(boolean status) {
		if (status) {
			samplingCpuInvocations++;
		}
	}
	
	private void countWaitInvocation(boolean status) {
		if (status) {
			samplingWaitInvocations++;
		}
	}
	
	private void countBlockedInvocation(boolean status) {
		if (status) {
			samplingBlockedInvocations++;
		}
	}

	public boolean hasSamplingLeafs() {
		return samplingLeafs != null;
	}

	public List<EnhancedSamplingNodeInfo> getSamplingLeafs() {
		// Callers get a read-only view; only addSamplingLeaf adds to the list.
		return samplingLeafs != null ? Collections.unmodifiableList(samplingLeafs) : Collections.<EnhancedSamplingNodeInfo>emptyList();
	}

	public void clearSamplingLeafs() {
		if (samplingLeafs != null) {
			samplingLeafs.clear();
			// Nulling the field, not just clearing it, makes hasSamplingLeafs report false again.
			samplingLeafs = null;
		}
		if (dependingSamplingNodes != null) {
			dependingSamplingNodes.clear();
			dependingSamplingNodes = null;
		}
	}

	public boolean isSubPath() {
		return !getSpecialMethodName().isNull() && isLinkNode();
	}
	
	public boolean isSyncSubPath() {
		return !getSpecialMethodName().isNull() && isSynchrounousPath();
	}

	public int getSamplingInvocations() {
		return getSamplingBlockedInvocations() + getSamplingCpuInvocations() + getSamplingWaitInvocations();
	}

	public boolean hasInstrumentedChildren() {
		return hasInstrumentedChild;
	}

	public void setHasInstrumentedChildren(boolean hasInstrumentedChild) {
		this.hasInstrumentedChild = hasInstrumentedChild;
	}

	public void setWasMatched(boolean hasMatch) {
		this.wasMatched = hasMatch;
	}
	
	public boolean wasMatched() {
		return this.wasMatched;
	}
	
	public int getRealLevel() {
		return getLevel();
	}
	
	@Override
	public String toString() {
		// Uses the superclass label when there is neither a meta method nor a method record,
		// otherwise prefers the meta method's record over this node's own record and appends the
		// level.
		if (getMetaMethod() == null && methodRecord == null) {
			return super.toString();
		} else if (getMetaMethod() == null && methodRecord != null) {
			return methodRecord.toString() + ": " + getRealLevel();
		} else {
			return getMetaMethod().getMethodRecord().toString() + ": " + getRealLevel();
		}
	}
	
	@Override
	public String getSourceFileName() {
		// For agent technology type -128 with a method record, the file name comes from the
		// record's PHP source file name; otherwise the superclass decides.
		if (getAgentTechnologyType() == -128 && methodRecord != null) {
			return methodRecord.getPhpSourceFileName();
		}
		return super.getSourceFileName();
	}
}
