/*
 * Groups size tags into a category whose detector totals web request and response bytes over a
 * path's nodes to pick one tag.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.size;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategoryDetector;

import java.util.List;

public class SizeCategory extends AbstractPathCategory<SizeTag> {

	public SizeCategory(List<SizeTag> tags) {
		super(tags);
	}

	@Override
	public PathCategoryDetector createDetector() {
		return new SizeCategoryDetector(this);
	}

}
