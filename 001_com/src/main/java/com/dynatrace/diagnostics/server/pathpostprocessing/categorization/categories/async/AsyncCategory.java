/*
 * Async category: holds its async tags, which the base constructor sorts by descending priority,
 * and creates a new AsyncCategoryDetector bound to itself each time a detector is requested.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.async;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategoryDetector;

import java.util.List;

public class AsyncCategory extends AbstractPathCategory<AsyncTag> {

	public AsyncCategory(List<AsyncTag> tags) {
		super(tags);
	}

	@Override
	public PathCategoryDetector createDetector() {
		return new AsyncCategoryDetector(this);
	}
}
