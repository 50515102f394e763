/*
 * Totals the request and response bytes of web request attachments across a root execution path,
 * then tags the path once at its end. Start clears the state, each node adds to it and end reads
 * it, so the calls must come in that order.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.size;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategoryDetector;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategory;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;

public class SizeCategoryDetector extends AbstractPathCategoryDetector<SizeTag> {

	private int totalBytes = -1;
	/**
	 * Keeps a path with no web request untagged, even when some tag's minimum is 0.
	 */
	boolean hasWebRequest = false;

	public SizeCategoryDetector(PathCategory<SizeTag> category) {
		super(category);
	}

	 @Override
	public boolean analyzeExecPathStart(final ProcessibleRootExecPath execPath) {
		totalBytes = 0;
		hasWebRequest = false;

		// Returning true requests the node and end callbacks that the byte total depends on.
		return true;
	}

	 @Override
	public void analyzeExecPathNode(final ProcessibleExecPathNode node) {
		final WebRequestNodeAttachment att = node.getFirstNodeAttachment(WebRequestNodeAttachment.TYPE);
		if (att != null) {
			hasWebRequest = true;
			// Negative sizes count as 0, so an attachment reporting -1 adds nothing.
			totalBytes += Math.max(0, att.getRequestSize()) + Math.max(0, att.getResponseSize());
		}
	}

	@Override
	public void analyzeExecPathEnd(final ProcessibleRootExecPath execPath) {
		if (hasWebRequest) {
			for (SizeTag tag : getCategory().getTags()) {
				// Bytes are turned into kilobytes first: 1536 bytes gives 1.5, which meets a
				// minimum of 1 but not 2; the first tag met in list order wins.
				if (totalBytes / 1024d >= tag.getMinSize()) {
					tag.setOn(execPath);
					break;
				}
			}
		}
	}

}
