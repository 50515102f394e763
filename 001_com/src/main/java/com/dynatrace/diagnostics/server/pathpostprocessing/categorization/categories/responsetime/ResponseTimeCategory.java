/*
 * Groups response-time tags into a category and hands itself to the detector it creates, which
 * reads these tags to label each root execution path.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.responsetime;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategoryDetector;

import java.util.List;

public class ResponseTimeCategory extends AbstractPathCategory<ResponseTimeTag> {

	public ResponseTimeCategory(List<ResponseTimeTag> tags) {
		super(tags);
	}

	@Override
	public PathCategoryDetector createDetector() {
		return new ResponseTimeCategoryDetector(this);
	}

}
