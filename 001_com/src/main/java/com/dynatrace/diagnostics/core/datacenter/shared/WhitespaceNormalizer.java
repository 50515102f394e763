package com.dynatrace.diagnostics.core.datacenter.shared;

/**
 * WhitespaceNormalizer
 * 
 * Normalizes whitespace in strings: runs of space, tab, newline and carriage 
 * return chars between non-whitespace chars are replaced by a single space char.
 * 
 * Other chars, such as non-breaking spaces, are not treated as whitespace.
 * 
 * Leading and trailing whitespace is stripped.
 * 
 * Results are backed by a reused char buffer.
 * 
 */
public class WhitespaceNormalizer {
	
	/**
	 * Reused across calls and grown to the longest input seen. Concurrent calls on one instance
	 * would share it.
	 */
	private char[] buffer;
	
	public WhitespaceNormalizer() {
	}
	
	public String normalizeWhitespace(String input) {

		if (input == null) {
			return null;
		}

		int[] stopIndex = new int[3];
		// Already normalized input is returned as is, with no copy.
		if (scanWhitespace(input, stopIndex)) {
			return input;
		}

		// Chars before i are already normalized and stay where they are, since ti starts equal to
		// i. Resuming one char early can count a space twice. That does no harm, because only
		// whether spaceRun and nonSpaceChars are positive is tested.
		int i = stopIndex[0]; 
		int nonSpaceChars = stopIndex[1];
		int spaceRun = stopIndex[2];

		int l = input.length();
		int ti = i;
		
		char tb[] = this.buffer;
		if (tb == null || tb.length < l) {
			tb = new char[l];
			this.buffer = tb;
		}

		input.getChars(0, l, tb, 0);

		for (; i < l; i++) {
			assert i >= ti : "char buffer position";
			char c = tb[i];
			switch (c) {
				case ' ':
				case '\t':
				case '\n':
				case '\r':
					spaceRun++;
					continue;
				default: 
			}
			if (spaceRun > 0 && nonSpaceChars > 0) {
				tb[ti++] = ' ';
			}
			spaceRun = 0;
			nonSpaceChars++;
			tb[ti++] = c;
		}

		// new String copies the chars, so reusing the buffer later does not alter strings already
		// returned.
		return new String(tb, 0, ti);
	}
	
	/**
	 * Null counts as normalized.
	 */
	public static boolean isNormalizedWhitespace(String s) {
		return s == null || scanWhitespace(s, null);
	}
	
	private static boolean scanWhitespace(String input, int[] stopState) {
		int nonSpaceChar = 0;
		int spaceRun = 0;
		int l = input.length();
		for (int i = 0; i < l; i++) {
			switch (input.charAt(i)) {
				case ' ':
					if (++spaceRun > 1) {
						recordScanState(stopState, i, nonSpaceChar, spaceRun);
						return false;
					}
					break;
				case '\t':
				case '\n':
				case '\r':
					recordScanState(stopState, i, nonSpaceChar, spaceRun);
					return false;
				default:
					if (nonSpaceChar == 0 && spaceRun > 0) {
						recordScanState(stopState, i, nonSpaceChar, spaceRun);
						return false;
					}
					spaceRun = 0;
					nonSpaceChar++;
					continue;
			}
		}
		recordScanState(stopState, l, nonSpaceChar, spaceRun);
		assert spaceRun <= 1 : "whitespace state";
		// A single trailing space still fails, e.g. "ab " gives false.
		return spaceRun == 0;
	}
	
	private static void recordScanState(int[] stopState, int i, int nonSpaceChar, int spaceRun) {
		if (stopState != null) {
			// Steps back one char, floored at 0, so normalizeWhitespace resumes just before the
			// offending char.
			stopState[0] = i > 0 ? i-1 : 0;
			stopState[1] = nonSpaceChar;
			stopState[2] = spaceRun;
		}
	}
	
}
