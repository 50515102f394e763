package com.dynatrace.diagnostics.server.serialization;

/**
 * Withholds the values of an SQL statement from someone who may not read them while keeping the
 * statement readable: every string literal ('...', with '' inside) and every number outside
 * identifiers becomes the marker of {@link ConfidentialStringReplacement}.
 */
public final class ConfidentialSQLReplacement {

	private ConfidentialSQLReplacement() {
	}

	public static String replace(String sql) {
		if (sql == null) {
			return null;
		}
		StringBuilder result = new StringBuilder(sql.length());
		int i = 0;
		int length = sql.length();
		while (i < length) {
			char c = sql.charAt(i);
			if (c == '\'') {
				// a string literal; '' is a quote inside it
				int j = i + 1;
				while (j < length) {
					if (sql.charAt(j) == '\'') {
						if (j + 1 < length && sql.charAt(j + 1) == '\'') {
							j += 2;
							continue;
						}
						break;
					}
					j++;
				}
				result.append('\'').append(ConfidentialStringReplacement.REPLACEMENT).append('\'');
				i = j + 1;
			} else if (Character.isDigit(c) && (i == 0 || !isIdentifierPart(sql.charAt(i - 1)))) {
				int j = i;
				while (j < length && (Character.isDigit(sql.charAt(j)) || sql.charAt(j) == '.')) {
					j++;
				}
				result.append(ConfidentialStringReplacement.REPLACEMENT);
				i = j;
			} else {
				result.append(c);
				i++;
			}
		}
		return result.toString();
	}

	private static boolean isIdentifierPart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.' || c == '"';
	}
}
