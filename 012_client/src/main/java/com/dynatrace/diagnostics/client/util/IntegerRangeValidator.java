/*
 * Checks text as an integer within an inclusive range fixed at construction, returning null when
 * valid or a message naming the identifier otherwise. The string overload trims and parses, then
 * hands the number to the int overload, which builds the range message and lets checkRange decide.
 */
package com.dynatrace.diagnostics.client.util;

public class IntegerRangeValidator extends AbstractValidator {
	private String identifierName = null;
	private int iMinValue = Integer.MIN_VALUE;
	private int iMaxValue = Integer.MAX_VALUE;

	/**
	 * @param identifierName
	 */
	public IntegerRangeValidator(String identifierName, int iMinValue, int iMaxValue) {
		this.identifierName = identifierName;
		this.iMinValue = iMinValue;
		this.iMaxValue = iMaxValue;
	}

	public String isValid(String sNewText) {

		if (sNewText == null)
			return "The value for " + identifierName + " must be an integer."; //$NON-NLS-1$ //$NON-NLS-2$

		// Trimming lets " 42 " pass, while empty or blank text still fails to parse and gets the
		// integer message.
		sNewText = sNewText.trim();
		int iValue = -1;
		try {
			iValue = Integer.parseInt(sNewText);
			// The shared result field is cleared on success so a message left by an earlier failed
			// call does not block this one.
			result = null;
		} catch (NumberFormatException e) {
			result = "The value for " + identifierName + " must be an integer."; //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (result != null) {
			return result;
		}

		// check range
		return isValid(iValue);
	}

	public String isValid(int iValue) {
		return checkRange(iValue, "The value for " + identifierName + " must be between " + iMinValue + " and " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ iMaxValue + "."); //$NON-NLS-1$
	}

	public String checkRange(int iValue, String sInvalidMsg) {
		// Both bounds are inclusive: with 1 and 10, the values 1 and 10 return null and 11 returns
		// the message.
		if ((iValue < iMinValue) || (iValue > iMaxValue)) {
			return sInvalidMsg;
		}
		return null;
	}

}
