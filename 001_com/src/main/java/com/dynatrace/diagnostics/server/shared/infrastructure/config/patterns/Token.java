/*
 * Base token storing its text and source position; subclasses override the is predicates that
 * identify them. The constructor takes an end index and derives start as end minus length, so end
 * 7 with length 3 gives start 4.
 */
package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns;

public class Token {

	private final int start;
	private final int length;
	private final Object content;

	Token(int end, int length, Object content) {
		this.content = content;
		start = end - length;
		this.length = length;
	}

	@Override
	public final String toString() {
		return content.toString();
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	public boolean isAndOr() {
		return false;
	}

	public boolean isOperator() {
		return false;
	}

	public boolean isGroupStart() {
		return false;
	}

	public boolean isGroupEnd() {
		return false;
	}

	public boolean isFunction() {
		return false;
	}

	public boolean isLiteral() {
		return false;
	}

}
