/*
 * Marks a root path with every HTTP code tag whose range holds a response status found on its
 * nodes. analyzeExecPathStart must run first, since it stores the root path that matches are set
 * on and clears the matched positions, so state from one path does not carry into the next.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.http;

import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.AbstractPathCategoryDetector;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategory;
import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.ProcessibleRootExecPath;
import com.dynatrace.diagnostics.core.datacenter.shared.HTTPCommunicationNodeAttachment;

import java.util.HashSet;
import java.util.Set;

/**
 * Detects HTTP response codes that fall into the ranges of the configured tags.
 */
public class HttpCodeCategoryDetector extends AbstractPathCategoryDetector<HttpCodeTag> {

	private ProcessibleRootExecPath rootPath;
	/**
	 * Bit positions of tags already set on the current path; being a set, a tag matched by several
	 * nodes counts once.
	 */
	private final Set<Integer> matchedTagPositions = new HashSet<Integer>();

	public HttpCodeCategoryDetector(PathCategory<HttpCodeTag> category) {
		super(category);
	}

	@Override
	public boolean analyzeExecPathStart(ProcessibleRootExecPath rootExecPath) {
		rootPath = rootExecPath;
		matchedTagPositions.clear();

		// all HTTP analysis is done when walking nodes
		return true;
	}

	@Override
	public void analyzeExecPathNode(ProcessibleExecPathNode node) {
		// Once every tag is set, later nodes cannot add anything, so their attachments are not
		// read.
		if(matchedTagPositions.size() == getCategory().getTags().size()) {
			// all tags matched already
			return;
		}

		HTTPCommunicationNodeAttachment httpCommAttachment =
			node.getFirstNodeAttachment(HTTPCommunicationNodeAttachment.TYPE);
		if(httpCommAttachment != null) {
			applyResponseStatus(httpCommAttachment);
		}
	}

	private boolean applyResponseStatus(HTTPCommunicationNodeAttachment httpComm) {
		int statusCode = httpComm.getResponseStatus();
		if(statusCode == -1) {
			return true;
		}

		for(HttpCodeTag t : getCategory().getTags()) {
			// The range is half-open: with min 400 and max 500, status 404 matches but 500 does
			// not.
			if(statusCode >= t.getHttpCodeMin() && statusCode < t.getHttpCodeMax()) {
				t.setOn(rootPath);
				matchedTagPositions.add(t.getBitPosition().getPositionInBitmask());
			}
		}

		return matchedTagPositions.size() == getCategory().getTags().size();
	}

}
