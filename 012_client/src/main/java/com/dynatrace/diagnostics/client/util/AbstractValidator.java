package com.dynatrace.diagnostics.client.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * The abstract validator provides simple methods for checking input data of
 * dialogs.
 * 
 */
public abstract class AbstractValidator implements IInputValidator {

	/**
	 * Shared with subclasses. DoubleRangeValidator stores its latest parse error here.
	 */
	protected String result = null;

	/**
	 * Checks that a non-<code>null</code> input is not an empty string.
	 * 
	 * @param input
	 *            Input String which should be checked.
	 * @param invalidMsg
	 *            The message which should be returned if the input is empty.
	 * @return <code>NULL</code> if no error occurred, otherwise the
	 *         invalidMessage.
	 */
	protected String checkLengthNotZero(String input, String invalidMsg) {

		// Only the empty string fails. Null and whitespace-only input both pass this check.
		if ((input != null) && (input.length() < 1)) {
			return invalidMsg;
		}

		return null;
	}

	/**
	 * Checks if the string includes an regular expression.
	 * 
	 * @param input
	 *            The value to be checked.
	 * @param regexp
	 *            The invalid regular expression.
	 * @param invalidMsg
	 *            The message which should be returned if the regular
	 *            expression was found.
	 * @return The <code>invalidMsg</code> if the regular expression was found,
	 *         otherwise <code>null</code>.
	 */
	protected String includesInvalidRegexp(String input, String regexp, String invalidMsg) {
		// The input must not be null. find() reports a match anywhere in the input, so any single
		// occurrence makes the input invalid.
		Pattern p = Pattern.compile(regexp);
		Matcher m = p.matcher(input);
		if (m.find()) {
			return invalidMsg;
		}
		return null;
	}

	/**
	 * Checks if the string does not match a regular expression.
	 * 
	 * @param input
	 *            The value to be checked.
	 * @param regexp
	 *            The valid regular expression.
	 * @param invalidMsg
	 *            The message which should be returned if the input does not
	 *            match the regular expression.
	 * @return The <code>invalidMsg</code> if the regular expression was not
	 *         found, otherwise <code>null</code>.
	 */
	protected String matchesValidRegexp(String input, String regexp, String invalidMsg) {
		Pattern p = Pattern.compile(regexp);
		Matcher m = p.matcher(input);
		// matches() requires the whole input to match. For example, pattern "[0-9]+" rejects
		// "12a".
		if (!m.matches()) {
			return invalidMsg;
		}
		return null;
	}

}
