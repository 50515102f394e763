/*
 * Groups web service tags into a category whose detector may apply any number of them to a path,
 * based on its web service calls.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.webservice;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategoryDetector;

import java.util.List;

public class WebServiceCategory extends AbstractPathCategory<WebServiceTag> {

	public WebServiceCategory(List<WebServiceTag> tags) {
		super(tags);
	}

	@Override
	public PathCategoryDetector createDetector() {
		return new WebServiceCategoryDetector(this);
	}

}
