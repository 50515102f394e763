/*
 * Turns durations in microseconds into text, either in seconds or in milliseconds, as whole
 * numbers or with two fractional digits, and optionally with a unit suffix. The fractional
 * variants scale their input to thousandths of the target unit and pass it to format, which uses
 * getNumDigits to size its char buffer exactly. An input of -1 yields "-", and smaller negatives
 * yield "NEG" in the fractional variants.
 */
package com.dynatrace.diagnostics.browser.util;

/**
 * Various utility methods for formatting values.
 */
public class Formatter {

	public static String getDurationInSeconds(long micros) {
		return (micros == -1) ? "-" : "" + (micros / 1000000);
	}
	
	public static String getDurationInSecondsAndMillis(long micros) {
		if (micros == -1) return "-";
		if (micros < -1) return "NEG";

		// Converting to milliseconds lets format show seconds, so 10,000 micros becomes 10 and
		// prints "0.01".
		return format(micros/1000);
	}

	public static String getDurationInSecondsAndMillisWithUnit(long micros) {
		if (micros == -1) return "-";
		if (micros < -1) return "NEG";

		return format(micros/1000) + " s";
	}

	public static String getDurationInMilliseconds(long micros) {
		return (micros == -1) ? "-" : "" + (micros / 1000);
	}

	public static String getDurationInMillisecondsAndMicros(long micros) {
		if (micros == -1) return "-";
		if (micros < -1) return "NEG";

		// Passing micros unscaled makes format show milliseconds, so 1000 prints "1.00".
		return format(micros);
	}

	public static String getDurationInMillisecondsAndMicrosWithUnit(long micros) {
		if (micros == -1) return "-";
		if (micros < -1) return "NEG";
		
		return format(micros) + " ms";
	}

	// Formats value / 1000 with two truncated (not rounded) fractional digits.
	private static String format(long value) {
		// Callers return early on negative input, so value is never negative here; 12345 splits
		// into 12 and 345/10 = 34, giving "12.34" with truncation.
		long beforeComma = value / 1000;
		long afterComma = (value % 1000) / 10; // take 2 digits after comma

		int DIGITS_AFTER_COMMA = 2;
		int numDigits = getNumDigits(beforeComma);

		// The buffer holds the integer digits, the dot and two fraction digits, so 12.34 needs 5
		// chars.
		int bufferLen = numDigits + 1 + DIGITS_AFTER_COMMA; // add 1 for comma
		char[] buffer = new char[bufferLen]; // allocate buffer exactly
														// right size

		for (int i = 0; i < DIGITS_AFTER_COMMA; i++) {
			// afterComma is below 100, so two passes always write two digits, and 5 becomes "05".
			char digit = (char) ('0' + (afterComma % 10));
			buffer[bufferLen - i - 1] = digit; // Write to buffer from end to
												// start
			afterComma /= 10;
		}

		buffer[bufferLen - DIGITS_AFTER_COMMA - 1] = '.'; // Place comma before
															// fractional part

		for (int i = 0; i < numDigits; i++) {
			char digit = (char) ('0' + (beforeComma % 10));
			// The offset of 2 skips the dot and the two fraction digits already written.
			buffer[bufferLen - i - DIGITS_AFTER_COMMA - 2] = digit; // Write to
																	// buffer
																	// from end
																	// to start
			beforeComma /= 10;
		}

		return new String(buffer);
	}

	/**
	 * Returns 1 for zero, so a zero integer part still prints as "0".
	 */
	private static int getNumDigits(long num) {
		int res = 1;

		while (num > 9) {
			num /= 10;
			res++;
		}

		return res;
	}

    /**
     * Prints "0.01", "1.00", "1.00" and "1000.00" to standard error.
     */
    public static void main(String[] args) {
        System.err.println(getDurationInSecondsAndMillis((long)10 * 1000));
        System.err.println(getDurationInMillisecondsAndMicros(1000));
        System.err.println(getDurationInSecondsAndMillis((long)1000 * 1000));
        System.err.println(getDurationInMillisecondsAndMicros(1000 * 1000));
    }

}
