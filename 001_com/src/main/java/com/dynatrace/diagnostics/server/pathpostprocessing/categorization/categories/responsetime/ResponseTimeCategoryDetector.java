/*
 * Labels each root execution path with at most one response-time tag, using only the path's
 * overall response time, in a single call at path start.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.responsetime;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategoryDetector;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategory;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

public class ResponseTimeCategoryDetector extends AbstractPathCategoryDetector<ResponseTimeTag> {

	public ResponseTimeCategoryDetector(PathCategory<ResponseTimeTag> category) {
		super(category);
	}

	@Override
	public boolean analyzeExecPathStart(final ProcessibleRootExecPath execPath) {
		final double responseTime = execPath.getPurePathResponseTime();
		// Tags are tried in list order and the first met minimum wins, so for minimums [1000, 500]
		// a response time of 700 gets only the 500 tag, and 300 gets none.
		for (ResponseTimeTag tag : getCategory().getTags()) {
			if (responseTime >= tag.getMinTime()) {
				tag.setOn(execPath);
				break;
			}
		}
		
		return false; // no further invocation required
	}

}
