/*
 * Tag of the Async category carrying one immutable threshold, a minimum ratio of async time to
 * response time; nothing ties bitPosition to the category, so callers pass one of the Async_
 * positions.
 */
package com.dynatrace.diagnostics.global.configuration.pathcategorization.tags;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseTag;

public class PersistentAsyncTag extends PersistentBaseTag {

	private final double minAsyncToResponseTimeRatio;

	public PersistentAsyncTag(PathTagPosition bitPosition, String name, double minAsyncToResponseTimeRatio) {
		super(bitPosition, name);
		this.minAsyncToResponseTimeRatio = minAsyncToResponseTimeRatio;
	}

	public double getMinAsyncToResponseTimeRatio() {
		return minAsyncToResponseTimeRatio;
	}
}
