/*
 * Async tag that carries a minimum ratio of execution duration to response time and decides, from
 * a path's async link count and that ratio, whether its bit position applies.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.async;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathTag;

public class AsyncTag extends PathTag {
	private final double minDurationToResponseTimeRatio;

	public AsyncTag(PathTagPosition bitPosition, String name, double minDurationToResponseTimeRatio) {
		super(bitPosition, name);
		this.minDurationToResponseTimeRatio = minDurationToResponseTimeRatio;
	}

	public double getMinDurationToResponseTimeRatio() {
		return minDurationToResponseTimeRatio;
	}

	public boolean matches(int asyncLinkCount, double durationToResponseTimeRatio) {
		// Each of the three async bit positions has its own rule, and only Async_Heavy uses the
		// ratio; e.g. count 1 with ratio 0.5 against a minimum of 0.8 fails Heavy but matches
		// Normal.
		switch (this.getBitPosition()) {
		case Async_NoAsync:
			return asyncLinkCount == 0;
		case Async_Normal:
			return asyncLinkCount > 0;
		case Async_Heavy:
			return asyncLinkCount > 0 && durationToResponseTimeRatio >= minDurationToResponseTimeRatio;
		default:
			// bit positions outside the async category have no matching rule
			throw new UnsupportedOperationException();
		}
	}

}
