/*
 * Tokenizer output plus a completeness flag; an incomplete list carries an InvalidToken naming the
 * expected category and position, while complete lists built by tokenize carry null.
 */
package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns;

import java.util.Iterator;
import java.util.LinkedList;

public final class TokenList implements Iterable<Token> {

	private final boolean complete;
	private final InvalidToken invalidToken;
	private final LinkedList<Token> tokens;

	TokenList(LinkedList<Token> tokens, boolean complete, InvalidToken invalidToken) {
		this.tokens = tokens;
		this.complete = complete;
		this.invalidToken = invalidToken;
	}

	@Override
	public Iterator<Token> iterator() {
		return tokens.iterator();
	}

	public boolean isComplete() {
		return complete;
	}

	/**
	 * Throws NoSuchElementException when the list is empty, as for a blank pattern.
	 */
	public Token getLastValidToken() {
		return tokens.getLast();
	}

	public InvalidToken getInvalidToken() {
		return invalidToken;
	}

	public int size() {
		return tokens.size();
	}
}
