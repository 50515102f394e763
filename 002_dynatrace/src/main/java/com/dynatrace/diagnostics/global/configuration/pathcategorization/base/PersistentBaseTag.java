package com.dynatrace.diagnostics.global.configuration.pathcategorization.base;

/**
 * The configuration of one tag of a category: its bit position and name; the subclasses add the
 * thresholds of their category.
 */
public abstract class PersistentBaseTag {

	private final PathTagPosition bitPosition;
	private final String name;

	protected PersistentBaseTag(PathTagPosition bitPosition, String name) {
		this.bitPosition = bitPosition;
		this.name = name;
	}

	public PathTagPosition getBitPosition() {
		return bitPosition;
	}

	public String getName() {
		return name;
	}
}
