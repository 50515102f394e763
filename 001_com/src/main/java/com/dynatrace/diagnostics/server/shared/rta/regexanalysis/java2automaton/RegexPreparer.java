package com.dynatrace.diagnostics.server.shared.rta.regexanalysis.java2automaton;

/**
 * This class provides the means to transform a regular java regex into a stdlib regex.
 * Features only supported by the java regex engine are removed.
 * 
 * For token reference, see {@link RegexTokens}
 * 
 * Transformation order is important.
 */
public class RegexPreparer {

	/**
	 * Transform a regular java regex into a stdlib regex. Not all regex features supported by java
	 * are supported by stdlib regexes, leading to incorrect usability of the transformed
	 * expression. If this method tries to transform an unsupported regex feature, an error will be
	 * thrown.</br> Prepares the regex in the following order:
	 * <ol>
	 * <li>Expand predefined classes - {@code \\d, \\D, \\p{Lower}, \\p{Alpha}}, etc.
	 * <li>Prepare embedded options</li>
	 * <li>Prepare character classes - {@code [a-z]}</li>
	 * <li>Prepare character tokens - {@code \t, \n, \r, \f, \e, \a, \c?, \cA, \0377, \xff, \u261D}</li>
	 * <li>Prepare quantifiers - {@code *, +, {n,m}}</li>
	 * <li>Prepare quotation tokens - {@code \\Q...\\E}</li>
	 * </ol>
	 * @param input A valid, quoted, java regex.
	 * @return A regex which can be used in the stdlib {@link String#matches(String)}
	 *     method or the dk.brics automaton.
	 */
	public static String prepareForAutomaton(String input) {
		// Calls run innermost first. Predefined classes expand before character classes are
		// prepared, so their brackets go through that stage too. Quotations are resolved last, so
		// the earlier stages can still recognise \Q...\E and skip its contents. For example,
		// "\Q*?\E" must not lose its '?' in the quantifier stage.
		return prepareQuotations(prepareQuantifiers(prepareCharacters(prepareCharClasses(prepareOptions(expandPredefinedClasses(input))))));
	}

	/**
	 * Replace a regex with all embedded options (e.g. / (?u) for unicode support) with
	 * an equivalent regex without that option.
	 * Transform the following options: {@code s}
	 * @throws IllegalArgumentException when a regex cannot be transformed
	 */
	private static String prepareOptions(String input) {
		// Each stage uses a new instance because prepare stores the input and appends to a result
		// field on the object.
		return new RegexOptionsPreparer().prepare(input);
	}

	/**
	 * Replace all unicode character tokens by their respective unicode representations.
	 * Supports {@code \t, \n, \r, \f, \e, \a, \c$, \cA, \0377, \xff, \u261D}
	 * @throws IllegalArgumentException when a regex cannot be transformed
	 */
	private static String prepareCharacters(String input) {
		// A new instance is needed for the same reason: the result buffer must start empty.
		return new RegexCharacterPreparer().prepare(input);
	}

	/**
	 * Replace character classes containing character class intersections or
	 * POSIX character classes with an equivalent expression which does not use
	 * these features.</br>
	 * {@code [\s&&[^abc]] -> [\s]}
	 * @throws IllegalArgumentException when a regex cannot be transformed
	 */
	private static String prepareCharClasses(String input) {
		// This runs after options and predefined classes, so it also sees the brackets those
		// stages emit.
		return new RegexCharClassPreparer().prepare(input);
	}

	/**
	 * Replace predefined character classes with their corresponding class.
	 * Supported classes: {@code \d}, {@code \s}, {@code \w}, {@code \p\{Lower\}},
	 * {@code \p\{Upper\}}, {@code \p\{ASCII\}}, {@code \p\{Alpha\}}, {@code \p\{Digit\}},
	 * {@code \p\{Alnum\}}, {@code \p\{Punct\}}, {@code \p\{Graph\}}, {@code \p\{Print\}},
	 * {@code \p\{Blank\}}, {@code \p\{Cntrl\}}, {@code \p\{XDigit\}}, {@code \p\{Space\}}.
	 * @throws IllegalArgumentException when a {@code \p} class is malformed
	 */
	private static String expandPredefinedClasses(String input) {
		// This runs first, so \d or \p{Alpha} are already bracket classes when any other stage
		// sees them.
		return new RegexPredefinedClassPreparer().prepare(input);
	}

	/**
	 * Remove reluctant (?) quantifiers
	 * @throws IllegalArgumentException when a regex cannot be transformed
	 */
	private static String prepareQuantifiers(String input) {
		// This runs before quotations are resolved, so quantifier characters inside \Q...\E are
		// still skipped.
		return new RegexQuantifierPreparer().prepare(input);
	}

	/**
	 * Replace each {@code \Q...\E} region by its characters, each of them escaped.
	 * @throws IllegalArgumentException when a regex cannot be transformed
	 */
	private static String prepareQuotations(String input) {
		// This must run last: once expanded, the region's characters are plain escapes and no
		// longer recognisable as quoted.
		return new RegexQuotationPreparer().prepare(input);
	}

}
