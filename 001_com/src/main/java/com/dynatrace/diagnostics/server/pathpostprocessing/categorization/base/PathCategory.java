package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base;

import java.util.List;

/**
 * Represents a group of tags that indicate an aspect of a PurePaths nature.
 * One tag for each possible outcome. The defining property for the possible
 * outcomes of a category is, that a PurePath can only belong to <em>one</em>
 * of these outcomes. E.g. not tag-able (because too short), small, or large.
 * A PurePath cannot be large and small at the same time.
 *
 * A PathCategory holds the <em>behavior</em> how a PurePath is categorized,
 * whereas the PathCategoryTag ({@link PathTag}) holds the data how a category
 * is configured and associated with a PurePath. Thus, a PathCategory might
 * depend on multiple PathCategoryTags.
 *
 * @see PathTag
 *
 */
public interface PathCategory<TAG extends PathTag> {

	/**
	 * returns the list of tags belonging to this category
	 */
	public List<TAG> getTags();

	/**
	 * creates a detector, which will analyze the purepath and tag it
	 */
	public PathCategoryDetector createDetector();
}
