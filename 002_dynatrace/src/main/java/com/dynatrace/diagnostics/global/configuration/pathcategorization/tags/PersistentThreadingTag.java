/*
 * Tag of the Threading category with one immutable threshold, a minimum number of threads, set
 * together with the bit position and name.
 */
package com.dynatrace.diagnostics.global.configuration.pathcategorization.tags;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseTag;

public class PersistentThreadingTag extends PersistentBaseTag {

	private final int minThreads;

	public PersistentThreadingTag(PathTagPosition bitPosition, String name, int minThreads) {
		super(bitPosition, name);
		this.minThreads = minThreads;
	}

	public int getMinThreads() {
		return minThreads;
	}
}
