package com.dynatrace.diagnostics.server.shared;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

/**
 * String tokenizer to split string with a given
 * list of delimiters.
 * Returns a list of strings with all parts of the input that are separated by the delimiters.
 */
public class StringListTokenizer {
	
	private static final String DEFAULT_DELIMITERS = ";,\n"; //$NON-NLS-1$
	
	private final String delimiters;

	/**
	 * Creates a tokenizer using the
	 * default delimiters
	 */
	public StringListTokenizer() {
		this(DEFAULT_DELIMITERS);
	}
	
	/**
	 * Creates a tokenizer with the given delimiter string.
	 * Every letter in the passed delimiter string is a
	 * valid delimiter. If the delimiter string has more than
	 * one letter it doesn't have to be entered exactly like this.
	 * 
	 * @param delimiters the string to be used a delimiters.
	 */
	public StringListTokenizer(final String delimiters) throws IllegalArgumentException {
		// Every character is its own delimiter, so ";," splits on either one. A null or empty
		// delimiter string is rejected.
		if(delimiters == null || delimiters.isEmpty()) {
			throw new IllegalArgumentException("Illegal delimiters"); //$NON-NLS-1$
		}
		
		this.delimiters = delimiters;
	}
	
	/**
	 * Tokenizes the given string into a list of tokens.
	 * By default the tokens are separated by either: ';' ',' or '\n'
	 * 
	 * Empty tokens will be omitted, e.g. separated by many delimiters after each other.
	 * All tokens are trimmed, so no additional whitespaces here.
	 * 
	 * If passed a null string returns an empty list.
	 * Never returns null.
	 * 
	 * @param sourceString the string to be tokenized.
	 */
	public List<String> tokenize(final String sourceString) {
		if(sourceString == null) {
			return Collections.emptyList();
		}
		
		final String actualSource = sourceString.trim();
		if(actualSource == null || actualSource.isEmpty()) {
			return Collections.emptyList();
		}

		List<String> rv = new ArrayList<String>();
		// Runs of delimiters produce no tokens, and tokens that are only whitespace are dropped
		// below. For example, " a, ,b;;c " gives [a, b, c].
		final StringTokenizer tokenizer = new StringTokenizer(actualSource, this.delimiters);
		while(tokenizer.hasMoreTokens()) {
			final String token = tokenizer.nextToken();
			if(token == null) {
				continue;
			}

			final String actualToken = token.trim();
			if(actualToken == null || actualToken.isEmpty()) {
				continue; //Empty tokens get omitted
			}
			
			rv.add(actualToken);
		}
		
		return rv;
	}
}
