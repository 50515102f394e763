/*
 * Configures the ResponseTime path category: a base category bound to PathCategory.ResponseTime
 * that starts enabled, with no tags until addTag is called.
 */
package com.dynatrace.diagnostics.global.configuration.pathcategorization.categories;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseCategory;

public class PersistentResponseTimeCategory extends PersistentBaseCategory {

	public PersistentResponseTimeCategory() {
		super(PathCategory.ResponseTime);
	}
}
