/*
 * Configures the Size path category: a base category bound to PathCategory.Size that starts
 * enabled, with no tags until addTag is called.
 */
package com.dynatrace.diagnostics.global.configuration.pathcategorization.categories;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseCategory;

public class PersistentSizeCategory extends PersistentBaseCategory {

	public PersistentSizeCategory() {
		super(PathCategory.Size);
	}
}
