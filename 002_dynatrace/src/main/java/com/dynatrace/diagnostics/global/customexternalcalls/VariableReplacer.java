package com.dynatrace.diagnostics.global.customexternalcalls;

/**
 * Replaces the variables of a name pattern: each {token} is replaced by the value the callback
 * gives for the token; a token the callback gives no value for stays as it is. A '{' without its
 * '}' is a parse error.
 */
public class VariableReplacer {

	public interface Callback {

		/**
		 * @return the value of the token, null if the token is no known variable
		 */
		String replaceToken(String token);
	}

	public String replaceVariables(String pattern, Callback callback) {
		StringBuilder sb = new StringBuilder(pattern.length());
		int pos = 0;
		while (pos < pattern.length()) {
			int start = pattern.indexOf('{', pos);
			if (start < 0) {
				break;
			}
			int end = pattern.indexOf('}', start + 1);
			if (end < 0) {
				throw new IllegalArgumentException("unclosed variable at " + start + " in " + pattern);
			}
			sb.append(pattern, pos, start);
			String value = callback.replaceToken(pattern.substring(start + 1, end));
			sb.append(value != null ? value : pattern.substring(start, end + 1));
			pos = end + 1;
		}
		return sb.append(pattern.substring(pos)).toString();
	}
}
