/*
 * Tag of the ResponseTime category with one immutable threshold, a minimum time held as an int,
 * set together with the bit position and name.
 */
package com.dynatrace.diagnostics.global.configuration.pathcategorization.tags;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseTag;

public class PersistentResponseTimeTag extends PersistentBaseTag {

	private final int minTime;

	public PersistentResponseTimeTag(PathTagPosition bitPosition, String name, int minTime) {
		super(bitPosition, name);
		this.minTime = minTime;
	}

	public int getMinTime() {
		return minTime;
	}
}
