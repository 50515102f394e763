package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

/**
 * Definitions of regex tokens.
 */
public class RegexTokens {

	public static final String OPTION_DOTALL = "s";
	public static final String OPTION_DOTALL_DOT_REPLACEMENT = "([^\\r\\n\\u0085\\u2028\\u2029])";
	public static final String OPTION_CASE_INSENSITIVE = "i";

	public static final String ESCAPE = "\\";
	public static final String NO_ESCAPE = "(\\A|[^\\\\])";
	public static final String OPTIONAL = "?";
	public static final String ZERO_OR_MORE = "*";
	public static final String ONCE_OR_MORE = "+";
	public static final String N_OCCURRENCES_CLOSING = "}";
	public static final String RELUCTANT_QUANTIFIER = "?";
	public static final String POSSESSIVE_QUANTIFIER = "+";
	public static final String BRACKET_OPEN = "[";
	public static final String BRACKET_CLOSED = "]";
	public static final String CURLY_OPEN = "{";
	public static final String CURLY_CLOSED = "}";
	public static final String PARAM_OPEN = "(";
	public static final String PARAM_CLOSED = ")";
	public static final String AND = "&";
	public static final String OR = "|";
	public static final String NOT = "^";
	public static final String RANGE = "-";
	public static final String DOT = ".";


	public static final String UNICODE_HEX4 = "u";
	public static final String UNICODE_HEX = "x";
	public static final String UNICODE_OCT = "0";
	public static final String UNICODE_CNTRL = "c";
	public static final String UNICODE_TAB = "t";
	public static final String UNICODE_TAB_REPLACEMENT = "\t";
	public static final String UNICODE_NEWLINE = "n";
	public static final String UNICODE_NEWLINE_REPLACEMENT = "\n";
	public static final String UNICODE_RETURN = "r";
	public static final String UNICODE_RETURN_REPLACEMENT = "\r";
	public static final String UNICODE_FORMFEED = "f";
	public static final String UNICODE_FORMFEED_REPLACEMENT = "\f";
	public static final String UNICODE_ALERT = "a";
	public static final String UNICODE_ALERT_REPLACEMENT = "\u0007";
	public static final String UNICODE_ESCAPE = "e";
	public static final String UNICODE_ESCAPE_REPLACEMENT = "\u001B";

	public static final String CLASS_d = "d";
	public static final String CLASS_d_REPLACEMENT = "0-9";
	public static final String CLASS_D = "D";
	public static final String CLASS_D_REPLACEMENT = "^0-9";
	public static final String CLASS_s = "s";
	public static final String CLASS_s_REPLACEMENT = "\t\n\\x0B\f\r";
	public static final String CLASS_S = "S";
	public static final String CLASS_S_REPLACEMENT = "^\t\n\\x0B\f\r";
	public static final String CLASS_w = "w";
	public static final String CLASS_w_REPLACEMENT = "a-zA-Z_0-9";
	public static final String CLASS_W = "W";
	public static final String CLASS_W_REPLACEMENT = "^a-zA-Z_0-9";
	public static final String CLASS_SPECIAL = "p";
	public static final String CLASS_POSIX_LOWER = "Lower";
	public static final String CLASS_POSIX_LOWER_REPLACEMENT = "a-z";
	public static final String CLASS_POSIX_UPPER = "Upper";
	public static final String CLASS_POSIX_UPPER_REPLACEMENT = "A-Z";
	public static final String CLASS_POSIX_ASCII = "ASCII";
	public static final String CLASS_POSIX_ASCII_REPLACEMENT = "\\x00-\\x7F";
	public static final String CLASS_POSIX_ALPHA = "Alpha";
	public static final String CLASS_POSIX_ALPHA_REPLACEMENT = "a-zA-Z";
	public static final String CLASS_POSIX_DIGIT = "Digit";
	public static final String CLASS_POSIX_DIGIT_REPLACEMENT = "0-9";
	public static final String CLASS_POSIX_ALNUM = "Alnum";
	public static final String CLASS_POSIX_ALNUM_REPLACEMENT = "a-zA-Z0-9";
	public static final String CLASS_POSIX_PUNCT = "Punct";
	public static final String CLASS_POSIX_PUNCT_REPLACEMENT = "!\"#$%&'()*+,\\-./:;<=>?@\\[\\\\\\]^_`{|}~";
	public static final String CLASS_POSIX_GRAPH = "Graph";
	public static final String CLASS_POSIX_GRAPH_REPLACEMENT = "a-zA-Z0-9!\"#$%&'()*+,\\-./:;<=>?@\\[\\\\\\]^_`{|}~";
	public static final String CLASS_POSIX_PRINT = "Print";
	public static final String CLASS_POSIX_PRINT_REPLACEMENT = "\\x20a-zA-Z0-9!\"#$%&'()*+,\\-./:;<=>?@\\[\\\\\\]^_`{|}~";
	public static final String CLASS_POSIX_BLANK = "Blank";
	public static final String CLASS_POSIX_BLANK_REPLACEMENT = " \\t";
	public static final String CLASS_POSIX_CNTRL = "Cntrl";
	public static final String CLASS_POSIX_CNTRL_REPLACEMENT = "\\x00-\\x1F\\x7F";
	public static final String CLASS_POSIX_XDIGIT = "XDigit";
	public static final String CLASS_POSIX_XDIGIT_REPLACEMENT = "0-9a-fA-F";
	public static final String CLASS_POSIX_SPACE = "Space";
	public static final String CLASS_POSIX_SPACE_REPLACEMENT = " \t\n\\x0B\f\r";
	public static final String CLASS_JAVA_LOWER = "javaLowerCase";
	public static final String CLASS_JAVA_UPPER = "javaUpperCase";
	public static final String CLASS_JAVA_WHITESPACE = "javaWhitespace";
	public static final String CLASS_JAVA_MIRRORED = "javaMirrored";
	public static final String CLASS_UNICODE_LATIN = "IsLatin";
	public static final String CLASS_UNICODE_GREEK = "InGreek";
	public static final String CLASS_UNICODE_LU = "Lu";
	public static final String CLASS_UNICODE_ALPHABETIC = "IsAlphabetic";
	public static final String CLASS_UNICODE_SC = "Sc";
	public static final String CLASS_UNICODE_NOTGREEK = "InGreek";

	public static final String QUOTATION_START = "Q";
	public static final String QUOTATION_END = "E";

	// line boundary markers
	public static final String LINE_BEGINNING = "^";
	public static final String LINE_END = "$";

	// word boundary indicators
	public static final String WORD_BOUNDARY = "b";
	public static final String NON_WORD_BOUNDARY = "B";

	// input boundary matchers
	public static final String INPUT_BEGINNING = "A";
	public static final String PREV_MATCH_END = "G";
	public static final String INPUT_END_TERMINATOR = "Z";
	public static final String INPUT_END = "z";

	// backreference tokens
	public static final String BACKREF_NUM_REGEX = "n";
	public static final String BACKREF_NAME_REGEX = "k";

	// special construct searches
	public static final String SPECIAL_CONST_START = PARAM_OPEN + '?';
}
