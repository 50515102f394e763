/*
 * Ordered list of tokens that always holds a non-null first token; equals and matches answer for
 * that first token only, and iteration walks the stored tokens.
 */
package com.dynatrace.cmd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public class TokenList implements Iterable<Token>, Token {
	
	private final ArrayList<Token> tokens = new ArrayList<>();

	public TokenList(Token first) {
		Objects.requireNonNull(first);
		
		tokens.add(first);
	}

	@Override
	public boolean equals(String argument) {
		Objects.requireNonNull(argument);
		// The constructor guarantees index 0 exists, so get(0) cannot fail here.
		return this.tokens.get(0).equals(argument);
	}

	@Override
	public boolean matches(String pattern) {
		Objects.requireNonNull(pattern);
		return this.tokens.get(0).matches(pattern);
	}

	@Override
	public Iterator<Token> iterator() {
		return this.tokens.iterator();
	}

}
