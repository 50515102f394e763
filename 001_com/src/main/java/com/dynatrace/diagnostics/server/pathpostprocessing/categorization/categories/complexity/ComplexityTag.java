package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.complexity;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathTag;

/**
 * PathTag for path complexity
 */
public class ComplexityTag extends PathTag {

	/**
	 * Both thresholds are inclusive and independent, so reaching either one is enough for a match.
	 * Only the first matching tag in the category list is set on a path.
	 */
	private final int minAgents;
	private final int minNodes;

	/**
	 * Construct new ComplexityTag
	 * @param position "bit" index representing the path tag
	 * @param name path tag name
	 * @param minAgents minimal agent count to match tag
	 * @param minNodes minimal node count to match tag
	 */
	public ComplexityTag(PathTagPosition position, String name, int minAgents, int minNodes) {
		super(position, name);

		this.minAgents = minAgents;
		this.minNodes = minNodes;
	}

	/**
	 * @return minimal agent count to match tag
	 */
	public int getMinAgents() {
		return minAgents;
	}

	/**
	 * @return minimal node count to match tag
	 */
	public int getMinNodes() {
		return minNodes;
	}
}
