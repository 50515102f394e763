/*
 * Describes a token that did not fit the expected category, keeping its text and the offset where
 * it ends so that its start and length can be derived.
 */
package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns;

public final class InvalidToken {
	
	public enum TokenCategory {
		Function, FunctionOrNot, AndOr, Literal;
	}
	
	private final TokenCategory expectedToken;
	private final int end;
	private final String text;
	
	InvalidToken(TokenCategory expectedToken, int end, String text) {
		super();
		this.expectedToken = expectedToken;
		this.end = end;
		this.text = text;
	}
	
	public TokenCategory getExpectedToken() {
		return this.expectedToken;
	}
	
	@Override
	public String toString() {
		return expectedToken + ": " + text;
	}
	
	/**
	 * Computed as end minus text length, e.g. end 10 with text "cont" gives start 6.
	 */
	public int getStart() {
		return end - getLength();
	}
	
	public int getLength() {
		return text.length();
	}
	
	public String getText() {
		return text;
	}
}
