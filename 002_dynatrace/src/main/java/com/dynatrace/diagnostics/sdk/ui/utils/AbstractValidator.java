package com.dynatrace.diagnostics.sdk.ui.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Base class for validators. Intended to provide some commonly used validation functions.
 * 
 */
public abstract class AbstractValidator implements IInputValidator {

    protected String result = null;

    /**
     * Checks the length of a string for zero characters.
     * 
     * @param subject
     *            The string to check
     * @param message
     *            The message to show if the string is empty
     * @return The message when the string is empty, NULL otherwise
     */
    protected String checkLengthNotZero(String subject, String message) {
        // A null subject passes this check; only the empty string returns the message.
        if (subject != null && subject.length() < 1) {
            return message;
        }
        return null;
    }

    /**
     * Checks the string for containing invalid characters.
     *
     * @param subject
     *            The string to check.
     * @param invalidFilter
     *            The Regular Expression for invalid characters to match.
     * @param message
     *            The message to show if invalid characters were found.
     * @return The message when the string contains invalid characters, NULL otherwise.
     */
    protected String includesInvalidRegexp(String subject, String invalidFilter, String message) {
        // The pattern is compiled on every call, so an invalid expression throws
        // PatternSyntaxException here, and a null subject fails in matcher().
        Pattern invalidValues = Pattern.compile(invalidFilter);
        Matcher values = invalidValues.matcher(subject);
        // find() matches anywhere, so a single invalid character anywhere in the subject is enough
        // to return the message.
        if (values.find()) { // regexp found
            return message;
        }
        return null;
    }

    /**
     * Checks the string for matching a regular expression.
     * 
     * @param subject
     *            The string to check
     * @param validFilter
     *            The Regular Expression for valid characters to match entire string
     * @param message
     *            The message to show if the whole string was not matched by the regexp
     * @return The message when the string does not contain only valid characters, NULL otherwise
     */
    protected String matchesValidRegexp(String subject, String validFilter, String message) {
        Pattern validValues = Pattern.compile(validFilter);
        // matches() must cover the whole input, so the filter needs no ^ or $ anchors; an empty
        // subject fails unless the pattern accepts the empty string.
        Matcher matcher = validValues.matcher(subject);
        // the whole input has to match
        boolean fullMatch = matcher.matches();
        if (!fullMatch) {
            return message;
        }
        return null;
    }

}
