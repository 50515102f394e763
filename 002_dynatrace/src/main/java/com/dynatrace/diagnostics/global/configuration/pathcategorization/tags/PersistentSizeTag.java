/*
 * Tag of the Size category with one immutable threshold, a minimum size held as an int, set
 * together with the bit position and name.
 */
package com.dynatrace.diagnostics.global.configuration.pathcategorization.tags;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseTag;

public class PersistentSizeTag extends PersistentBaseTag {

	private final int minSize;

	public PersistentSizeTag(PathTagPosition bitPosition, String name, int minSize) {
		super(bitPosition, name);
		this.minSize = minSize;
	}

	public int getMinSize() {
		return minSize;
	}
}
