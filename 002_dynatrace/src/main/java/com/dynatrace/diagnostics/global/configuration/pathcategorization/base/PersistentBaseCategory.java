package com.dynatrace.diagnostics.global.configuration.pathcategorization.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The configuration of one category of paths: whether it is enabled and its tags, by position, in
 * the order they were added.
 */
public abstract class PersistentBaseCategory {

	private final PathCategory category;
	private boolean enabled = true;
	private final Map<PathTagPosition, PersistentBaseTag> tags = new LinkedHashMap<PathTagPosition, PersistentBaseTag>();

	protected PersistentBaseCategory(PathCategory category) {
		this.category = category;
	}

	public PathCategory getCategory() {
		return category;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Map<PathTagPosition, PersistentBaseTag> getTags() {
		return tags;
	}

	public void addTag(PersistentBaseTag tag) {
		tags.put(tag.getBitPosition(), tag);
	}
}
