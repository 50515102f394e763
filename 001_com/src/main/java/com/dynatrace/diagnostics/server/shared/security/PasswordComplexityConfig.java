package com.dynatrace.diagnostics.server.shared.security;

import com.dynatrace.diagnostics.sdk.dashboard.AbstractEditableConfig;
import com.dynatrace.diagnostics.sdk.memento.MementoCacheInterface;
import com.dynatrace.diagnostics.sdk.memento.MementoInterface;
import com.dynatrace.diagnostics.sdk.memento.StatefulObjectCacheInterface;
import com.dynatrace.diagnostics.util.modern.logging.LoggerFactory;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds the instance wise configuration for the password complexity.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class PasswordComplexityConfig extends AbstractEditableConfig {
	public static final String MEMENTO_TYPE_ID = "pwdcomplexity";

	private static final String digitsKey = "digits";
	private static final String uppercaseKey = "uppercase";
	private static final String lowercaseKey = "lowercase";

	private static final String specialCharsKey = "specialchars";
	private static final String minLengthKey = "minlength";

	/**
	 * A password passes only if the lookahead pattern matches from the start and the text is not
	 * empty, because ".+$" needs at least one character. So an empty password fails every class
	 * requirement that is above zero.
	 */
	private static final String regexPrefix = "^(?=";
	private static final String regexSuffix = ").+$";

	/**
	 * Repeating this pattern n times asks for n matches anywhere in the text, not next to each
	 * other. For n=2 the full pattern is "^(?=.*?[0-9].*?[0-9]).+$", which "a1b2cd" passes.
	 */
	private static final String digitPattern = ".*?[0-9]";
	private static final String lowercasePattern = ".*?[a-z]";
	private static final String uppercasePattern = ".*?[A-Z]";
	/**
	 * Java's default \w is [a-zA-Z_0-9], so underscore is not special, but letters outside ASCII
	 * such as "é" count as special.
	 */
	private static final String specialCharsPattern = ".*?[^\\w\\d\\s]";

	private static final String whitespacePattern = ".*?[\\s]";

	private static final int defaultDigits = 0;
	private static final int defaultLowercase = 0;
	private static final int defaultUppercase = 0;
	private static final int defaultSpecialChars = 0;
	private static final int defaultMinLength = 5;

	private static final Logger logger = LoggerFactory.make();

	private int digitsMustOccur = defaultDigits;
	private int lowerCaseLettersMustOccur = defaultLowercase;
	private int upperCaseLettersMustOccur = defaultUppercase;
	private int specialCharsMustOccur = defaultSpecialChars;

	private int minLength = defaultMinLength;

	public PasswordComplexityConfig() {
		super();
	}

	/**
	 * Create a new PasswordComplexityConfig. The parameters should be checked
	 * using {@link #sanityCheck(int, int, int, int, int)} before creating a new
	 * Object. The minimum length is never set below 5.
	 */
	public PasswordComplexityConfig(int digitsMustOccur, int lowerCaseLettersMustOccur, int upperCaseLettersMustOccur,
			int specialCharsMustOccur, int minLength) {
		this();

		this.digitsMustOccur = digitsMustOccur;
		this.lowerCaseLettersMustOccur = lowerCaseLettersMustOccur;
		this.upperCaseLettersMustOccur = upperCaseLettersMustOccur;
		this.specialCharsMustOccur = specialCharsMustOccur;
		// The minimum length is raised to at least 5, but the other counts are stored unchecked. A
		// value of 3 becomes 5.
		this.minLength = (minLength > 5 ? minLength : 5);
	}

	/**
	 * Returns if the given parameters do NOT conflict with each other.
	 * 
	 * @param digitsMustOccur
	 * @param lowerCaseLettersMustOccur
	 * @param upperCaseLettersMustOccur
	 * @param specialCharsMustOccur
	 * @param minLength
	 * @return false if the given parameter set is invalid
	 */
	public boolean sanityCheck(int digitsMustOccur, int lowerCaseLettersMustOccur, int upperCaseLettersMustOccur,
			int specialCharsMustOccur, int minLength) {
		// This reads only its arguments, never the fields, so a caller can check values before
		// creating or changing a config.
		if (digitsMustOccur < 0 || lowerCaseLettersMustOccur < 0 || upperCaseLettersMustOccur < 0
				|| specialCharsMustOccur < 0 || minLength < 5) {
			return false;
		}

		// The required characters must fit within the minimum length. With minLength 5, the counts
		// 2+1+1+1=5 pass and 3+1+1+1=6 fail.
		if (digitsMustOccur + lowerCaseLettersMustOccur + upperCaseLettersMustOccur + specialCharsMustOccur > minLength) {
			return false;
		}

		return true;
	}

	/**
	 * Generate a String with the given repetition
	 * 
	 * @param count
	 * @param symbol
	 * @return the appended String
	 */
	private String repeatText(int count, String symbol) {
		// A count of zero or less gives an empty string.
		StringBuilder retval = new StringBuilder();

		for (int i = 0; i < count; i++) {
			retval.append(symbol);
		}

		return retval.toString();
	}

	/**
	 * Returns <code>false</code> if the old and new password are equal or if
	 * either is <code>null</code>. The comparison is case sensitive and ignores
	 * leading and trailing whitespace.
	 * 
	 * @param oldPassword
	 * @param newPassword
	 */
	public boolean newPasswordIsDifferent(String oldPassword, String newPassword) {
		// Leading and trailing whitespace is ignored, so "abc " and "abc" count as the same
		// password.
		return (oldPassword != null && newPassword != null ? !oldPassword.trim().equals(newPassword.trim()) : false);
	}

	/**
	 * Compares two passwords and returns <code>true</code> if they differ in
	 * length or content.
	 * 
	 * @param oldPassword
	 * @param newPassword
	 * @return <code>true</code> passwords are different
	 */
	public boolean newPasswordIsDifferent(byte[] oldPassword, byte[] newPassword) {
		// No trimming is done here. Two nulls count as equal and return false, while one null
		// against an array returns true.
		return !Arrays.equals(oldPassword, newPassword);
	}

	/**
	 * Check a new password against the defined (permissible) complexity and
	 * minimum length.<br>
	 * The order, in which the different checks are performed, is:<br>
	 * <ol>
	 * <li>whitespaces</li>
	 * <li>digits</li>
	 * <li>lowercase letters</li>
	 * <li>uppercase letters</li>
	 * <li>special characters</li>
	 * </ol>
	 */
	public boolean passwordComplexityCheck(String passwordString) {
		if (passwordString == null) {
			return false;
		}

		// Trimming first means leading and trailing whitespace is neither rejected nor counted
		// towards minLength. " abc12 " is checked as "abc12", which has length 5.
		String text = passwordString.trim();
		StringBuilder pattern = new StringBuilder();

		// do not allow whitespaces at all!
		if (text.matches(regexPrefix + whitespacePattern + regexSuffix)) {
			return false;
		}

		// The first check uses the builder while it is still empty. Every later check clears it
		// first, so keep the setLength(0) calls if you reorder these checks.
		if (digitsMustOccur > 0) {
			// build pattern
			pattern.append(regexPrefix);
			pattern.append(repeatText(digitsMustOccur, digitPattern));
			pattern.append(regexSuffix);

			if (!text.matches(pattern.toString())) {
				return false;
			}
		}

		if (lowerCaseLettersMustOccur > 0) {
			// build pattern
			pattern.setLength(0);
			pattern.append(regexPrefix);
			pattern.append(repeatText(lowerCaseLettersMustOccur, lowercasePattern));
			pattern.append(regexSuffix);

			if (!text.matches(pattern.toString())) {
				return false;
			}
		}

		if (upperCaseLettersMustOccur > 0) {
			// build pattern
			pattern.setLength(0);
			pattern.append(regexPrefix);
			pattern.append(repeatText(upperCaseLettersMustOccur, uppercasePattern));
			pattern.append(regexSuffix);

			if (!text.matches(pattern.toString())) {
				return false;
			}
		}

		if (specialCharsMustOccur > 0) {
			// build pattern
			pattern.setLength(0);
			pattern.append(regexPrefix);
			pattern.append(repeatText(specialCharsMustOccur, specialCharsPattern));
			pattern.append(regexSuffix);

			if (!text.matches(pattern.toString())) {
				return false;
			}
		}

		// The length is checked last, so a short password that meets every class count still fails
		// here.
		return (text.length() >= minLength);
	}

	/**
	 * Get the amount of digits that must occur in a password
	 * 
	 * @return must occurance of digits
	 */
	public int getDigitsMustOccur() {
		return digitsMustOccur;
	}

	/**
	 * Set the amount of digits that must occur in a password
	 * 
	 * @param digitsMustOccur
	 *            must occurance of digits
	 */
	public void setDigitsMustOccur(int digitsMustOccur) {
		int oldValue = this.digitsMustOccur;
		this.digitsMustOccur = digitsMustOccur;
		// The setters do not validate. Invalid combinations are caught only by sanityCheck in
		// saveState and restoreValidatedState.
		firePropertyChange(digitsKey, oldValue, this.digitsMustOccur);
	}

	/**
	 * Get the amount of lower case letters that must occur in a password
	 * 
	 * @return must occurance of lower case letters
	 */
	public int getLowerCaseLettersMustOccur() {
		return lowerCaseLettersMustOccur;
	}

	/**
	 * Set the amount of lower case letters that must occur in a password
	 * 
	 * @param lowerCaseLettersMustOccur
	 *            must occurance of lower case letters
	 */
	public void setLowerCaseLettersMustOccur(int lowerCaseLettersMustOccur) {
		int oldValue = this.lowerCaseLettersMustOccur;
		this.lowerCaseLettersMustOccur = lowerCaseLettersMustOccur;
		firePropertyChange(lowercaseKey, oldValue, this.lowerCaseLettersMustOccur);
	}

	/**
	 * Get the amount of upper case letters that must occur in a password
	 * 
	 * @return must occurance of upper case letters
	 */
	public int getUpperCaseLettersMustOccur() {
		return upperCaseLettersMustOccur;
	}

	/**
	 * Set the amount of upper case letters that must occur in a password
	 * 
	 * @param upperCaseLettersMustOccur
	 *            must occurance of upper case letters
	 */
	public void setUpperCaseLettersMustOccur(int upperCaseLettersMustOccur) {
		int oldValue = this.upperCaseLettersMustOccur;
		this.upperCaseLettersMustOccur = upperCaseLettersMustOccur;
		firePropertyChange(uppercaseKey, oldValue, this.upperCaseLettersMustOccur);
	}

	/**
	 * Get the amount of special characters that must occur in a password
	 * 
	 * @return must occurance of special characters
	 */
	public int getSpecialCharsMustOccur() {
		return specialCharsMustOccur;
	}

	/**
	 * Set the amount of special characters that must occur in a password
	 * 
	 * @param specialCharsMustOccur
	 *            must occurance of special characters
	 */
	public void setSpecialCharsMustOccur(int specialCharsMustOccur) {
		int oldValue = this.specialCharsMustOccur;
		this.specialCharsMustOccur = specialCharsMustOccur;
		firePropertyChange(specialCharsKey, oldValue, this.specialCharsMustOccur);
	}

	/**
	 * Minimal length of a password
	 */
	public int getMinLength() {
		return minLength;
	}

	/**
	 * Set the minimal length of a password
	 * 
	 * @param minLength
	 */
	public void setMinLength(int minLength) {
		int oldValue = this.minLength;
		this.minLength = minLength;
		firePropertyChange(minLengthKey, oldValue, this.minLength);
	}

	/**
	 * Reset all complexity and length parameters to their default value
	 */
	private void resetToDefaults() {
		// Each setter fires a property change. The defaults 0,0,0,0,5 always pass sanityCheck.
		setDigitsMustOccur(defaultDigits);
		setLowerCaseLettersMustOccur(defaultLowercase);
		setUpperCaseLettersMustOccur(defaultUppercase);
		setSpecialCharsMustOccur(defaultSpecialChars);
		setMinLength(defaultMinLength);
	}

	@Override
	public void saveState(MementoInterface mi, MementoCacheInterface cache) {
		// Saving can change this object: an invalid configuration is reset to defaults and
		// listeners are notified before anything is written. As a result, the stored state always
		// passes sanityCheck.
		if (!sanityCheck(this.digitsMustOccur, this.lowerCaseLettersMustOccur, this.upperCaseLettersMustOccur,
				this.specialCharsMustOccur, this.minLength)) {
			logger.log(Level.WARNING, "Sanity-check was false -> reset to default values");
			resetToDefaults();
		}

		mi.putInteger(digitsKey, getDigitsMustOccur());
		mi.putInteger(lowercaseKey, getLowerCaseLettersMustOccur());
		mi.putInteger(uppercaseKey, getUpperCaseLettersMustOccur());
		mi.putInteger(specialCharsKey, getSpecialCharsMustOccur());

		mi.putInteger(minLengthKey, getMinLength());
	}

	protected void restoreValidatedState(MementoInterface mi, StatefulObjectCacheInterface cache) {
		// A missing key keeps the current value. Each setter fires a change event before
		// validation runs.
		setDigitsMustOccur(mi.getInteger(digitsKey, getDigitsMustOccur()));
		setLowerCaseLettersMustOccur(mi.getInteger(lowercaseKey, getLowerCaseLettersMustOccur()));
		setUpperCaseLettersMustOccur(mi.getInteger(uppercaseKey, getUpperCaseLettersMustOccur()));
		setSpecialCharsMustOccur(mi.getInteger(specialCharsKey, getSpecialCharsMustOccur()));

		setMinLength(mi.getInteger(minLengthKey, getMinLength()));

		// reset in case of invalid configuration
		if (!sanityCheck(this.digitsMustOccur, this.lowerCaseLettersMustOccur, this.upperCaseLettersMustOccur,
				this.specialCharsMustOccur, this.minLength)) {
			logger.log(Level.WARNING, "Sanity-check was false -> reset to default values");
			resetToDefaults();
		}
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
}
