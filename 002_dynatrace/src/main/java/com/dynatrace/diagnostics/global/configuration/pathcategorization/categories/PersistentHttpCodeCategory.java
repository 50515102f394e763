/*
 * Configures the HttpCode path category: a base category bound to PathCategory.HttpCode that
 * starts enabled, with no tags until addTag is called.
 */
package com.dynatrace.diagnostics.global.configuration.pathcategorization.categories;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseCategory;

public class PersistentHttpCodeCategory extends PersistentBaseCategory {

	public PersistentHttpCodeCategory() {
		super(PathCategory.HttpCode);
	}
}
