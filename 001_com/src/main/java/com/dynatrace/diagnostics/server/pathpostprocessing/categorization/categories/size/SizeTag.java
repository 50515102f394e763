/*
 * Path tag holding the smallest payload, in kilobytes, at which SizeCategoryDetector applies it.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.categories.size;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathTagPosition;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathTag;

public class SizeTag extends PathTag {

	/**
	 * Inclusive bound, compared against the byte total divided by 1024.
	 */
	private final int minSize;

	public SizeTag(PathTagPosition tagPosition, String name, int minSize) {
		super(tagPosition, name);
		this.minSize = minSize;
	}

	public int getMinSize() {
		return minSize;
	}

}
