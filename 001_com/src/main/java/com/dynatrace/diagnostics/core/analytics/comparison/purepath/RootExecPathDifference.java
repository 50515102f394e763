/*
 * Holds the two compared RootExecPaths and the ExecPath-level DifferenceSet from
 * RootExecPathComparator. It reports that set's distance as its own instead of storing a separate
 * value.
 */
package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.Structure;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;

public class RootExecPathDifference implements Difference<RootExecPath> {

	protected RootExecPath base, compare;
	/**
	 * Typed over any Structure of ExecPath, so a set built from either a tree or a sequence
	 * structure fits; it is null when either root path was null.
	 */
	public DifferenceSet< ? extends Structure<ExecPath>, ExecPath, ExecPathDifference> pathDifferences;

	protected RootExecPathDifference(RootExecPath base, RootExecPath compare, DifferenceSet<? extends Structure<ExecPath>, ExecPath, ExecPathDifference> pathDifferences) {
		this.base = base;
		this.compare = compare;
		this.pathDifferences = pathDifferences;
	}

	public RootExecPath getBaseElement() {
		return base;
	}

	public RootExecPath getCompareElement() {
		return compare;
	}

	/**
	 * Reads the distance from pathDifferences each time, so it reflects any later change made to
	 * that set.
	 */
	public double getDistance() {
		return pathDifferences.getDistance();
	}
}
