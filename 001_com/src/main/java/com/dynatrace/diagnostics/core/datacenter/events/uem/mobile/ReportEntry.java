/*
 * Wraps one text line of the form key:value, split at its first colon, and parses the value part
 * on request so callers get typed fields without handling parse errors.
 */
package com.dynatrace.diagnostics.core.datacenter.events.uem.mobile;

class ReportEntry {

	private String rawText;
	private int separatorIndex;

	ReportEntry(String text) {
		this.rawText = text;
		// Only the first colon counts, so in "a:b:c" the key is "a" and the value is "b:c"; with
		// no colon this is -1 and getKey throws StringIndexOutOfBoundsException.
		this.separatorIndex = text.indexOf(':');
	}

	String getKey() {
		return rawText.substring(0, separatorIndex);
	}

	char getFirstChar() {
		return rawText.charAt(0);
	}

	String getValue() {
		return rawText.substring(separatorIndex + 1);
	}

	public int getIntValue() {
		try {
			return Integer.parseInt(getValue());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public float getFloatValue() {
		try {
			return Float.parseFloat(getValue());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public double getDoubleValue() {
		try {
			return Double.parseDouble(getValue());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public long getLongValue() {
		try {
			return Long.parseLong(getValue());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	public boolean getBooleanValue() {
		try {
			return Boolean.parseBoolean(getValue());
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public String toString() {
		return "[ " + rawText + " ]";
	}

}
