/*
 * Names the two pattern comparison kinds, each bound to a fixed tag name.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

public enum PatternType {
	Equal("equals"), Matches("matches");

	private String tagName;

	PatternType(String tagName) {
		this.tagName = tagName;
	}

	public String getTagName() {
		return tagName;
	}
}
