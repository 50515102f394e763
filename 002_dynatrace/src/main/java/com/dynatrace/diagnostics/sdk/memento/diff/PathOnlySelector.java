package com.dynatrace.diagnostics.sdk.memento.diff;

import java.util.List;

/**
 * Selects the elements at a path.
 */
public class PathOnlySelector extends ElementSelector {

	public PathOnlySelector(List<String> path) {
		super(path);
	}

	@Override
	public String toString() {
		return String.valueOf(getPath());
	}
}
