package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class AbstractPathCategory<TAG extends PathTag> implements PathCategory<TAG> {
	protected final List<TAG> tags;

	/**
	 * sorts the given tags by descending priority and keeps them as an unmodifiable list
	 */
	public AbstractPathCategory(List<TAG> tags) {
		// A category with no tags is rejected with IllegalArgumentException.
		Preconditions.checkArgument(!tags.isEmpty(), "Category must have at least one tag.");
		// Sorts the caller's list in place by descending priority, so detectors that stop at the
		// first matching tag pick the highest-priority one. The stored list is an unmodifiable
		// view of that sorted list.
		Collections.sort(tags, Collections.reverseOrder(priorityComparator));
		this.tags = Collections.unmodifiableList(tags);
	}

	/**
	 * returns the list of tags belonging to this category
	 */
	@Override
	public List<TAG> getTags() {
		return tags;
	}

	@Override
	public abstract PathCategoryDetector createDetector();

	/**
	 * Orders tags by ascending position priority. The constructor reverses it.
	 */
	private static final Comparator<PathTag> priorityComparator = new Comparator<PathTag>() {
	
		@Override
		public int compare(PathTag o1, PathTag o2) {
			return Integer.compare(o1.getBitPosition().getPriority(), o2.getBitPosition().getPriority());
		}
	};
}
