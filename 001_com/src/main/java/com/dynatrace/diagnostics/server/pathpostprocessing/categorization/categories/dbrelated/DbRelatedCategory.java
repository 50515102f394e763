/*
 * Holds the configured DB-related tags and builds their detector, which totals SQL executions and
 * times over a path's nodes and tests every tag when the path ends.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.dbrelated;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategoryDetector;

import java.util.List;

public class DbRelatedCategory extends AbstractPathCategory<DbRelatedTag> {
	public DbRelatedCategory(List<DbRelatedTag> tags) {
		super(tags);
	}

	@Override
	public PathCategoryDetector createDetector() {
		return new DbRelatedCategoryDetector(this);
	}

}
