package com.dynatrace.diagnostics.sdk.memento.diff;

import java.util.Collections;
import java.util.List;

/**
 * Selects elements of a memento by the path of element types from the root.
 */
public abstract class ElementSelector {

	private final List<String> path;

	protected ElementSelector(List<String> path) {
		this.path = Collections.unmodifiableList(path);
	}

	public List<String> getPath() {
		return path;
	}
}
