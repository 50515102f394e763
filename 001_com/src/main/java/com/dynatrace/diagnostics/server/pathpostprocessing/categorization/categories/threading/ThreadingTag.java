/*
 * Path tag holding the smallest number of involved threads at which ThreadingCategoryDetector
 * applies it.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.threading;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathTag;

public class ThreadingTag extends PathTag {

	/**
	 * Inclusive bound: a path on exactly this many threads matches.
	 */
	private final int minThreads;

	public ThreadingTag(PathTagPosition tagPosition, String name, int minThreads) {
		super(tagPosition, name);
		this.minThreads = minThreads;
	}

	public int getMinThreads() {
		return minThreads;
	}

}
