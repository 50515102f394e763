package com.dynatrace.diagnostics.core.datacenter.shared;

import java.util.HashMap;

/**
 * Parser for meta data stored in path info. The format is a list of
 * key-value pairs, separated by ";". Key and value are separated by a comma ",".
 * Escaping is done with "^p" for "|", "^s" for ";", "^c" for "," and "^^" for "^".
 *
 */
public class MetaDataParser {
	
	/**
	 * Letters, digits, hyphen and space only, with at least one character.
	 */
	public static final String REGEX_ID = "^[A-Za-z0-9- ]+$";
	public static final String REGEX_META_TAG_NAME = "^(\\S.*)+$";
	public static final String REGEX_CSS_SELECTOR = REGEX_META_TAG_NAME;
	/**
	 * An identifier followed by any mix of [n] indexes and .name members, e.g. "a.b[0].c".
	 */
	public static final String REGEX_JS_VARIABLE = "^[a-zA-Z_$][\\w$]*((\\[\\d+\\])*(\\.[a-zA-Z_$][\\w$]*)*)*$";
	
	/**
	 * Unescape encoded characters and return the unescaped String
	 * @param s string to unescape
	 * @return unescaped string
	 */
	private static String unescape(String s) {
		// Escapes are read in a single pass from left to right. Example: "x^cy^sz" becomes "x,y;z".
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '^' && i + 1 < s.length()) {
				char next = s.charAt(i + 1);
				if (next == '^' || next == 'p' || next == 'c' || next == 's') {
					sb.append(next == '^' ? '^' : next == 'p' ? '|' : next == 'c' ? ',' : ';');
					i++;
					continue;
				}
			}
			sb.append(ch);
		}
		return sb.toString();
	}
	
	/**
	 * Parse a string of meta data. Returns map containing key-value pairs.
	 * @param metaData meta data string
	 * @return a key-value map
	 */
	public static HashMap<String, String> parse(String metaData) {
		HashMap<String, String> result = new HashMap<String, String>();
		// A null input gives an empty map.
		if (metaData != null) {
			// Split on ";" before unescaping, so an escaped ^s inside a value does not split it.
			// Only the first comma separates key and value, and keys are not unescaped. A tuple
			// without a comma is dropped, and a repeated key keeps its last value. Example:
			// "a,1;b,x^cy" gives {a=1, b=x,y}.
			String[] tuples = metaData.split("\\;");
			for(int i=0; i < tuples.length; i++) {
				int commaPos = tuples[i].indexOf(",");
				if (commaPos > -1) {
					result.put(
						tuples[i].substring(0, commaPos),
						unescape(tuples[i].substring(commaPos + 1)));
				}
			}
		}
		return result;
	}
	
}
