/*
 * Converts a profile's persisted category configs into runtime PathCategory objects by looking up
 * a factory for each config's exact runtime class. The constructor fills the lookup table once,
 * with one stateless factory per supported persisted category class. createCategories then skips
 * disabled configs and hands each remaining one to its factory.
 */
package com.dynatrace.diagnostics.server.pathpostprocessing.categorization.config;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.categories.PersistentAsyncCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.categories.PersistentComplexityCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.categories.PersistentDbRelatedCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.categories.PersistentHttpCodeCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.categories.PersistentResponseTimeCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.categories.PersistentSizeCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.categories.PersistentThreadingCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.categories.PersistentWebServiceCategory;
import com.dynatrace.diagnostics.server.pathpostprocessing.categorization.base.PathCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CategoryMapper {

	// ---------------------- Mappings Persistent Category Configuration -> Logic -----------------------

	private final Map<Class<?>, CategoryFactories.CategoryFactory> factoryByType = new HashMap<>();

	/**
	 * Keys are exact classes, so a subclass of a registered persisted category would find no
	 * factory.
	 */
	public CategoryMapper() {
		factoryByType.put(PersistentResponseTimeCategory.class, new CategoryFactories.ResponseTimeCategoryFactory());
		factoryByType.put(PersistentAsyncCategory.class, new CategoryFactories.AsyncCategoryFactory());
		factoryByType.put(PersistentThreadingCategory.class, new CategoryFactories.ThreadingCategoryFactory());
		factoryByType.put(PersistentComplexityCategory.class, new CategoryFactories.ComplexityCategoryFactory());
		factoryByType.put(PersistentDbRelatedCategory.class, new CategoryFactories.DbRelatedCategoryFactory());
		factoryByType.put(PersistentHttpCodeCategory.class, new CategoryFactories.HttpCodeCategoryFactory());
		factoryByType.put(PersistentWebServiceCategory.class, new CategoryFactories.WebServiceCategoryFactory());
		factoryByType.put(PersistentSizeCategory.class, new CategoryFactories.SizeCategoryFactory());
	}

	List<PathCategory<?>> createCategories(Collection<PersistentBaseCategory> categories) {
		final List<PathCategory<?>> categoriesInLogic = new ArrayList<>();

		for (PersistentBaseCategory persistentCategory : categories) {
			// Disabled categories are skipped entirely and so produce no detector later on.
			if (!persistentCategory.isEnabled()) {
				continue;
			}

			// getClass() returns the concrete class, which must equal a registered key exactly.
			CategoryFactories.CategoryFactory factory = factoryByType.get(persistentCategory.getClass());
			if (factory != null) {
				categoriesInLogic.add(factory.create(persistentCategory));
			} else {
				// With assertions enabled, an unregistered class throws AssertionError. Without
				// them, the loop stops here and returns only the categories built before this one,
				// so any later configs in the collection are not converted.
				assert false : String.format(
						"No corresponding category found for persistent catgory %s.",
						persistentCategory.getClass().getName()
				);
				break;
			}
		}
		// Result order follows the input's iteration order. An empty or all-disabled input gives
		// an empty list.
		return categoriesInLogic;
	}
}
