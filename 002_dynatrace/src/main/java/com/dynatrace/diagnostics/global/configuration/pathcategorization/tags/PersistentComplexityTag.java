/*
 * Tag of the Complexity category holding two immutable thresholds, a minimum number of agents and
 * a minimum number of nodes, set together with the bit position and name and only read afterwards.
 */
package com.dynatrace.diagnostics.global.configuration.pathcategorization.tags;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseTag;

public class PersistentComplexityTag extends PersistentBaseTag {

	private final int minAgents;
	private final int minNodes;

	public PersistentComplexityTag(PathTagPosition bitPosition, String name, int minAgents, int minNodes) {
		super(bitPosition, name);
		this.minAgents = minAgents;
		this.minNodes = minNodes;
	}

	public int getMinAgents() {
		return minAgents;
	}

	public int getMinNodes() {
		return minNodes;
	}
}
