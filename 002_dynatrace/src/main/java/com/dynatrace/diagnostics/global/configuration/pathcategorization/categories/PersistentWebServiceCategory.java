/*
 * Configures the WebService path category: a base category bound to PathCategory.WebService that
 * starts enabled, with no tags until addTag is called.
 */
package com.dynatrace.diagnostics.global.configuration.pathcategorization.categories;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseCategory;

public class PersistentWebServiceCategory extends PersistentBaseCategory {

	public PersistentWebServiceCategory() {
		super(PathCategory.WebService);
	}
}
