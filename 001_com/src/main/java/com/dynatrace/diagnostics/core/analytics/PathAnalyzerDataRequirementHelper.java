package com.dynatrace.diagnostics.core.analytics;

import com.dynatrace.diagnostics.server.shared.sdk.analytics.ExecPathNodeFilterCriterion;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;

/**
 * helper class with static methods for path analyzers
 */
public abstract class PathAnalyzerDataRequirementHelper {

	/**
	 * Only static methods; no instances.
	 */
	private PathAnalyzerDataRequirementHelper() {
	}

	/**
	 * helper method to determine if a node should be skipped by the node
	 * analyzer as it does not match, the node filters that have been defined for
	 * the analyzer
	 * 
	 * @param epni
	 *            {@link ExecPathNodeInterface} to check
	 * @param criterions
	 *            to check against
	 * 
	 * @return true, if the node does not match the provided criterions
	 * 
	 */
	public static boolean shouldSkipNode(ExecPathNodeInterface epni, ExecPathNodeFilterCriterion[] criterions) {
		// Null criteria means no node filter, so nothing is skipped. An empty array never skips
		// either.
		if (criterions == null) {
			return false;
		}
		for (int i = 0; i < criterions.length; i++) {
			// Every criterion must match; the first mismatch skips the node.
			if (!criterions[i].matches(epni)) {
				return true;
			}
		}
		return false;
	}
}
