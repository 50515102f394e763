/*
 * Groups complexity tags in their given order and creates the detector that marks a root path with
 * the first tag whose agent-count or node-count minimum the path reaches.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.complexity;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategoryDetector;

import java.util.List;

/**
 * Path category for path complexity
 */
public class ComplexityCategory extends AbstractPathCategory<ComplexityTag> {

	public ComplexityCategory(List<ComplexityTag> tags) {
		super(tags);
	}

	@Override
	public PathCategoryDetector createDetector() {
		return new ComplexityCategoryDetector(this);
	}

}
