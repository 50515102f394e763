/*
 * Groups threading tags into a category whose detector labels each root execution path by how many
 * threads took part in it.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.threading;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategoryDetector;

import java.util.List;

public class ThreadingCategory extends AbstractPathCategory<ThreadingTag> {

	public ThreadingCategory(List<ThreadingTag> tags) {
		super(tags);
	}

	@Override
	public PathCategoryDetector createDetector() {
		return new ThreadingCategoryDetector(this);
	}

}
