package com.dynatrace.diagnostics.global.configuration.pathcategorization;

import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PathCategory;
import com.dynatrace.diagnostics.global.configuration.pathcategorization.base.PersistentBaseCategory;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The path categorization of an application: whether paths are categorized and the configured
 * categories, by kind.
 */
public class PathCategorizationConfig {

	private boolean categorizationEnabled = true;
	private final Map<PathCategory, PersistentBaseCategory> categories = new LinkedHashMap<PathCategory, PersistentBaseCategory>();

	public boolean isCategorizationEnabled() {
		return categorizationEnabled;
	}

	public void setCategorizationEnabled(boolean categorizationEnabled) {
		this.categorizationEnabled = categorizationEnabled;
	}

	public Map<PathCategory, PersistentBaseCategory> getCategories() {
		return categories;
	}

	/** Replaces the category of the same kind. */
	public void putCategory(PersistentBaseCategory category) {
		categories.put(category.getCategory(), category);
	}
}
