/*
 * Base for category detectors: keeps the category a detector was built for, so that its subclass
 * can read that category's tags while it walks a path.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base;

import com.dynatrace.diagnostics.server.pathpostprocessing.AbstractPathPostProcessor;

public abstract class AbstractPathCategoryDetector<TAG extends PathTag> extends AbstractPathPostProcessor implements PathCategoryDetector {
	private final PathCategory<TAG> category;

	public AbstractPathCategoryDetector(PathCategory<TAG> category) {
		this.category = category;
	}
	
	public PathCategory<TAG> getCategory() {
		return category;
	}
}
