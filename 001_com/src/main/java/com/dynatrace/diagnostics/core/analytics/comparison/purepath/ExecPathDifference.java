package com.dynatrace.diagnostics.core.analytics.comparison.purepath;

import com.dynatrace.diagnostics.core.comparison.Difference;
import com.dynatrace.diagnostics.core.comparison.DifferenceSet;
import com.dynatrace.diagnostics.core.comparison.Structure;
import com.dynatrace.diagnostics.core.datacenter.ExecPath;
import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;

/**
 * A difference between two ExecPaths.
 */
public class ExecPathDifference implements Difference<ExecPath> {
	///the first ExecPath
	protected ExecPath base;
	///the second ExecPath
	protected ExecPath compare;

	///a DifferenceSet describing all the differences between the two paths in detail
	public DifferenceSet<? extends Structure<ExecPathNode>, ExecPathNode, ExecPathNodeDifference> nodeDifferences;

	/**
	 * nodeDifferences is null when either path was null.
	 */
	protected ExecPathDifference(ExecPath base, ExecPath compare, DifferenceSet<? extends Structure<ExecPathNode>, ExecPathNode, ExecPathNodeDifference> nodeDifferences) {
		this.base = base;
		this.compare = compare;
		this.nodeDifferences = nodeDifferences;
	}

	public ExecPath getBaseElement() {
		return base;
	}

	public ExecPath getCompareElement() {
		return compare;
	}

	/**
	 * This may only be called when nodeDifferences is set, that is when both paths were non-null.
	 */
	public double getDistance() {
		return nodeDifferences.getDistance();
	}
}
