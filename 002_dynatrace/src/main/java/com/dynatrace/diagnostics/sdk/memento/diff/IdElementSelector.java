package com.dynatrace.diagnostics.sdk.memento.diff;

import java.util.List;

/**
 * Selects the element at a path with the given id.
 */
public class IdElementSelector extends ElementSelector {

	private final String elementId;

	public IdElementSelector(List<String> path, String elementId) {
		super(path);
		this.elementId = elementId;
	}

	public String getElementId() {
		return elementId;
	}

	@Override
	public String toString() {
		return getPath() + "[id=" + elementId + "]";
	}
}
