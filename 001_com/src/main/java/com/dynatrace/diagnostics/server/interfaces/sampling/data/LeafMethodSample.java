/*
 * Builds an inverted call tree from leaf samples. Each node sums the counts of the samples merged
 * into it, and its children are its callers, taken from the sample's parent chain. Callers are
 * keyed by method info, so a repeated caller is merged recursively instead of being added twice.
 * Every node created is added to the shared collection passed in.
 */
package com.dynatrace.diagnostics.server.interfaces.sampling.data;

import com.dynatrace.diagnostics.core.sampling.SamplingMethodInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class LeafMethodSample extends MethodSample implements AggregatedMethodSample {

	/**
	 * Goes from null to a singleton map to a HashMap as callers arrive. The singleton map cannot
	 * take new entries, so the second caller forces a copy into a HashMap.
	 */
	private Map<SamplingMethodInfo, LeafMethodSample> callerMap;
	private boolean recursive = false;

	public LeafMethodSample(MethodSample methodSample, Collection<LeafMethodSample> all) {
		super(methodSample.getMethodInfo(), null, 0, 0);
		// The node joins the shared collection before update creates its callers, and each of them
		// joins the same collection.
		all.add(this);
		update(methodSample, all);
	}

	public final void update(MethodSample sample, Collection<LeafMethodSample> all) {
		active += sample.getActiveCount();
		inactive += sample.getInactiveCount();
		activeAsLeaf += sample.getActiveAsLeafCount();
		inactiveAsLeaf += sample.getInactiveAsLeafCount();
		cpuTime += sample.getCpuTime();
		totalCpuTime += sample.getTotalCpuTime();
		if (sample instanceof GroupMethodSample) {
			recursive |= ((GroupMethodSample) sample).isRecursive();
		}

		// A sample with no parent is the top of its tree, so it adds no caller.
		if (sample.getParent() == null) {
			return;
		}
		SamplingMethodInfo callerMethod = sample.getParent().getMethodInfo();
		// A parent without method info, such as a thread root, is not made a caller.
		if (callerMethod != null) {
			// find existing caller or create new caller:
			LeafMethodSample caller = null;
			if (callerMap != null) {
				caller = callerMap.get(callerMethod);
			}
			if (caller == null) {
				// Building the caller from the parent sample walks on up the parent chain and
				// creates one node per level.
				caller = new LeafMethodSample(sample.getParent(), all);
				// Setting the parent to this makes a caller's getParent return its callee, which
				// inverts the tree.
				caller.setParent(this);
				if (callerMap == null) {
					callerMap = Collections.singletonMap(callerMethod, caller);
				} else if (callerMap.size() == 1) {
					Map.Entry<SamplingMethodInfo, LeafMethodSample> entry = callerMap.entrySet().iterator().next();
					callerMap = new HashMap<SamplingMethodInfo, LeafMethodSample>(3, 1.0f);
					callerMap.put(entry.getKey(), entry.getValue());
					callerMap.put(callerMethod, caller);
				} else {
					callerMap.put(callerMethod, caller);
				}
			} else {
				// recursively merge new caller with existing
				caller.update(sample.getParent(), all);
			}
		}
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

	public Collection<LeafMethodSample> getCallers() {
		if (callerMap == null) {
			return Collections.emptyList();
		}
		return callerMap.values();
	}

	@Override
	public LeafMethodSample[] getChildren() {
		// Callers are returned as children, so code that walks the tree walks up the call chain.
		Collection<LeafMethodSample> callers = getCallers();
		return callers.toArray(new LeafMethodSample[callers.size()]);
	}

	@Override
	public int getChildCount() {
		return callerMap != null ? callerMap.size() : 0;
	}

	@Override
	public boolean equals(Object o) {
		// Two distinct LeafMethodSample objects are never equal, and subclasses and other samples
		// are compared by method info.
		if (this == o) {
			return true;
		} else if (o.getClass() == LeafMethodSample.class) {
			return false;
		} else {
			return super.equals(o);
		}
	}

	public CallDeepResult isCalledDeep(Collection<Object> potentialCallees) {
		// For example, if A is called by B and B by C, and the collection holds C, then B is
		// direct and A is indirect.
		if (potentialCallees.contains(this)) {
			return CallDeepResult.direct;
		}
		for (LeafMethodSample caller : getCallers()) {
			if (caller.isCalledDeep(potentialCallees).isContained()) {
				return CallDeepResult.indirect;
			}
		}
		return CallDeepResult.no;
	}

	public enum CallDeepResult {
		direct(0),
		indirect(1),
		no(2);
		private final int result;

		private CallDeepResult(int result) {
			this.result = result;
		}

		public boolean isContained() {
			// True for direct and indirect and false for no.
			return result <= 1;
		}
	}

	@Override
	public boolean isRecursive() {
		// Set if any merged GroupMethodSample was recursive; each caller node keeps its own flag.
		return recursive;
	}

}
