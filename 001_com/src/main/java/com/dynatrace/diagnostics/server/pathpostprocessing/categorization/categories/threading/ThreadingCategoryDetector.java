/*
 * Labels each root execution path with at most one threading tag, from the number of involved
 * threads, in a single call at path start.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.threading;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategoryDetector;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategory;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

public class ThreadingCategoryDetector extends AbstractPathCategoryDetector<ThreadingTag> {

	public ThreadingCategoryDetector(PathCategory<ThreadingTag> category) {
		super(category);
	}

	@Override
	public boolean analyzeExecPathStart(final ProcessibleRootExecPath execPath) {
		final int threadCount = execPath.getInvolvedThreads().length;
		// The first tag in list order whose minimum is met wins, so for [4, 2] a path on 3 threads
		// gets the 2 tag.
		for (ThreadingTag tag : getCategory().getTags()) {
			if (threadCount >= tag.getMinThreads()) {
				tag.setOn(execPath);
				break;
			}
		}
		
		return false; // no further invocation required
	}

}
