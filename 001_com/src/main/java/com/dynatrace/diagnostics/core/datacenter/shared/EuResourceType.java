/*
 * Lists the resource categories and maps an ordinal back to its category. It also guesses a
 * category from substrings of a URL.
 */
package com.dynatrace.diagnostics.core.datacenter.shared;

public enum EuResourceType {
	NONE,
	SCRIPT,
	IMAGE_INPUT,
	IMAGE_TAG,
	CUSTOM,
	MORE,
	CSS,
	OTHER;

	public static EuResourceType fromOrdinal(int ordinal) {
		if (ordinal < 0 || ordinal >= values().length) {
			throw new IndexOutOfBoundsException("Invalid ordinal");
		}
		return values()[ordinal];
	}

	/**
	 * Infers the {@link EuResourceType} based on the resourceUrl.
	 * 
	 * @param resourceUrl
	 * @return type e.g., {@link #SCRIPT}
	 */
	public static EuResourceType inferResourceType(String resourceUrl) {
		if (resourceUrl != null) {
			// The checks run in this order, so a URL containing both ".css" and ".js" is CSS.
			// Matching is case-sensitive anywhere in the string, so "data.json" counts as SCRIPT.
			if (resourceUrl.contains(".css")) {
				return CSS;
			} else if (resourceUrl.contains(".js")) {
				return SCRIPT;
			} else if (resourceUrl.contains(".png") || resourceUrl.contains(".jpg")) {
				return IMAGE_TAG;
			}
		}
		return OTHER;
	}
}
