package com.dynatrace.diagnostics.browser.client.sdk.text;

/**
 * Keyword lists the source views highlight.
 */
final class Keywords {

	/** The reserved words of JavaScript and its literals. */
	static final String[] JAVASCRIPT = { "break", "case", "catch", "const", "continue", "debugger", "default", "delete", "do",
			"else", "false", "finally", "for", "function", "if", "in", "instanceof", "new", "null", "return", "switch", "this",
			"throw", "true", "try", "typeof", "var", "void", "while", "with" };

	private Keywords() {
	}
}
