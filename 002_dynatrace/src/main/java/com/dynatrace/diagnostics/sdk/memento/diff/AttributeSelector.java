package com.dynatrace.diagnostics.sdk.memento.diff;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Selects the elements at a path that have all the given attribute values.
 */
public class AttributeSelector extends ElementSelector {

	private final Map<String, String> attributes;

	public AttributeSelector(List<String> path, Map<String, String> attributes) {
		super(path);
		this.attributes = Collections.unmodifiableMap(attributes);
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	@Override
	public String toString() {
		return getPath() + String.valueOf(attributes);
	}
}
