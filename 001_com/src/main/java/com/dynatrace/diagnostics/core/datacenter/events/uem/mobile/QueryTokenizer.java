/*
 * Iterates over the key=value pairs of a URL query string. It splits on '&' and URL-decodes each
 * piece as UTF-8 before splitting it at the first '='. It works one pair ahead: advance finds and
 * caches the next usable pair, hasNext reports whether one is cached, and next returns it and then
 * advances again. A null or empty query yields no pairs.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

import com.dynatrace.diagnostics.util.KeyValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class QueryTokenizer implements Iterator<KeyValuePair<String,String>> {

	private StringTokenizer tokenizer;

	private String currentToken = null;
	private int equalsIndex = -1;

	public QueryTokenizer(String query) {
		// For null or empty input the tokenizer stays null and advance is never called, so hasNext
		// is false from the start.
		if(query != null && !query.isEmpty()) {
			tokenizer = new StringTokenizer(query, "&");
			advance();
		}
	}

	/**
	 * Skips pieces that fail to decode, lack '=', or start with '=' (an empty key). For example,
	 * "a=1&=x&b&c=2" yields (a,1) then (c,2). Decoding happens first, so "a%3Db=c" becomes "a=b=c"
	 * and yields key "a" with value "b=c".
	 */
	private void advance() { 
		// Cleared first so that running out of tokens leaves hasNext false.
		currentToken = null;
		equalsIndex = -1;
		while (tokenizer.hasMoreTokens()) {
			try {
				// A malformed percent escape throws IllegalArgumentException, and that pair is
				// skipped.
				currentToken = URLDecoder.decode(tokenizer.nextToken(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				continue;
			} catch (IllegalArgumentException e) {
				continue;
			}
			equalsIndex = currentToken.indexOf('=');
			if (equalsIndex <= 0 || equalsIndex >= currentToken.length())
				continue;
			else
				return;
		}
	}

	@Override
	public boolean hasNext() { return currentToken != null && equalsIndex > 0; }

	@Override
	public KeyValuePair<String, String> next() {
		if (hasNext()) {
			try {
				// The finally block advances only after this pair is built, so the next lookahead
				// is ready before the caller gets the result. An input of "k=" yields an empty
				// value.
				return new KeyValuePair<String, String>(currentToken.substring(0, equalsIndex), currentToken.substring(equalsIndex + 1));
			} finally {
				advance();
			}
		} else
			throw new NoSuchElementException();
	}

	@Override
	public void remove() { throw new UnsupportedOperationException(); }
}
