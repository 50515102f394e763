package com.dynatrace.diagnostics.client.util;

import com.dynatrace.diagnostics.sdk.ui.utils.TextUtils;

/**
 * String validator for validating string values. The validator checks for
 * restricted characters the input string can contain and for a maximum length a
 * string is allowed to have.
 * <p>
 * When used in a WizardPage; you should add following lines in the method
 * dialogTextModified():
 * 
 * <pre>
 * String err = stringValidator.isValid(sourceInput.getText());
 * if (err != null) {
 *     setMessage(err);
 * }
 * </pre>
 */
public class StringLengthValidator extends StringValidator {

	private int maxLen = 0;

	public StringLengthValidator(String identifierName, String prohibitedCharacters, int maxLen) {
		super(identifierName, prohibitedCharacters);
		this.maxLen = maxLen;
	}

	@Override
	public String isValid(final String input) {
		String errMsg = super.isValid(input);
		if (errMsg != null) {
			return errMsg;
		} 

		if (input != null && input.length() > maxLen) {
			return TextUtils.merge("The length for '{0}' exceeds the maximum length of {1} characters.", new Object[] { identifierName, "" + maxLen });
		}
		return null;
	}

}
