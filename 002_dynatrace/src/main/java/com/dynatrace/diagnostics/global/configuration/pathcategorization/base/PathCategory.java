package com.dynatrace.diagnostics.global.configuration.pathcategorization.base;

/**
 * The kinds of categories a path can be put in; each has its own tag positions.
 */
public enum PathCategory {
	ResponseTime,
	Async,
	Threading,
	Complexity,
	DbRelated,
	HttpCode,
	WebService,
	Size;

	/** The number of categories. */
	public static int size() {
		return values().length;
	}
}
