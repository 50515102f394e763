/*
 * Path tag holding the lowest response time at which ResponseTimeCategoryDetector applies it; the
 * bound is fixed at construction.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.responsetime;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathTag;

public class ResponseTimeTag extends PathTag {

	/**
	 * Compared with >=, so a response time equal to this value still matches.
	 */
	private final int minTime;

	public ResponseTimeTag(PathTagPosition tagPosition, String name, int minTime) {
		super(tagPosition, name);
		this.minTime = minTime;
	}

	public int getMinTime() {
		return minTime;
	}

}
