/*
 * Signals a failed pattern parse. The message is built from a plain text, from a text plus the
 * offending token, or from an invalid token that names what was expected.
 */
package com.dynatrace.diagnostics.server.infrastructure.config;

import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.InvalidToken;
import com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns.Token;

public class PatternParseException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Only the (String, Token) constructor sets this field; the other two leave it null, so
	 * getToken can return null.
	 */
	private Token token;

	public PatternParseException(String msg, Token errorToken) {
		super(formatMessage(msg, errorToken));
		token = errorToken;
	}

	public PatternParseException(String msg) {
		super(msg, null);
	}

	public PatternParseException(InvalidToken invalidToken) {
		super(formatInvalidToken(invalidToken));
	}

	/**
	 * Example: an expected token that prints as ")" and starts at 7 gives ") expected at position
	 * 7".
	 */
	private static String formatInvalidToken(InvalidToken t) {
		StringBuilder sb = new StringBuilder();
		sb.append(t.getExpectedToken());
		sb.append(" expected at position ");
		sb.append(t.getStart());
		return sb.toString();
	}

	/**
	 * With a token starting at 4 and msg "Unknown operator", the result is: Error at position 4:
	 * Unknown operator "<token text>". With a null token only msg is kept.
	 */
	private static String formatMessage(String msg, Token t) {
		StringBuilder sb = new StringBuilder();
		if (t != null) {
			sb.append("Error at position ");
			sb.append(t.getStart());
			sb.append(": ");
		}
		sb.append(msg);
		if (t != null) {
			sb.append(" \"");
			sb.append(t.toString());
			sb.append("\"");
		}
		return sb.toString();
	}

	public Token getToken() {
		return token;
	}
}
