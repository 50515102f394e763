/*
 * Keeps the configured HTTP code tags and builds a detector that sets on a path each tag whose
 * half-open range [min, max) contains the response status of an HTTP communication node in that
 * path.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.http;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategoryDetector;

import java.util.List;

/**
 * Detects presence of given HTTP codes in purepaths
 */
public class HttpCodeCategory extends AbstractPathCategory<HttpCodeTag> {

	public HttpCodeCategory(List<HttpCodeTag> tags) {
		super(tags);
	}

	@Override
	public PathCategoryDetector createDetector() {
		return new HttpCodeCategoryDetector(this);
	}

}
