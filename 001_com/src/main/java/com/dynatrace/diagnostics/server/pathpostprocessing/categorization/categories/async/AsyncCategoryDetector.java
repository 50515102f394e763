package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.async;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategoryDetector;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategory;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathLinkNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;

/**
 * PathCategoryDetector to detect the number of asynchronous sub PurePaths and
 * then applies the respective {@link AsyncTag}
 *
 */
public class AsyncCategoryDetector extends AbstractPathCategoryDetector<AsyncTag> {
	/**
	 * Reset at every path start, so one detector can serve one path after another.
	 */
	private int asyncLinkCount = 0;

	public AsyncCategoryDetector(PathCategory<AsyncTag> category) {
		super(category);
	}

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath rootExecPath) {
		resetCounter();
		return true;
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode analyzeExecPathNode) {
		super.analyzeExecPathNode(analyzeExecPathNode);

		// Only async links that actually lead to sub paths are counted; a link node without
		// children or linked paths leaves the count unchanged.
		if (analyzeExecPathNode.isAsyncLinkNode() && ((ProcessibleExecPathLinkNode) analyzeExecPathNode).hasChildOrLinkedPaths()) {
			asyncLinkCount++;
		}
	}

	@Override
	public void analyzeExecPathEnd(ProcessibleRootExecPath rootExecPath) {
		super.analyzeExecPathEnd(rootExecPath);

		applyTags(rootExecPath);
	}

	private void applyTags(ProcessibleRootExecPath rootExecPath) {
		// Ratio of execution duration to PurePath response time, e.g. 300 and 100 give 3.
		double ratio = rootExecPath.getExecDuration() / rootExecPath.getPurePathResponseTime();
		// Tags are tried in list order and only the first match is set, so at most one async tag
		// ends up on the path. For an AsyncCategory the list is in descending priority: with count
		// 2 and ratio 3, both Normal and Heavy (minimum 2.5) match, and the one with higher
		// priority wins.
		for (AsyncTag asyncTag : getCategory().getTags()) {
			if (asyncTag.matches(asyncLinkCount, ratio)) {
				asyncTag.setOn(rootExecPath);
				break;
			}
		}
	}

	private void resetCounter() {
		asyncLinkCount = 0;
	}

}
