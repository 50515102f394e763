package com.dynatrace.diagnostics.sdk.types;

/**
 * The value type of a text plugin property, edited in one line or in several.
 */
public class StringType extends AbstractValueType<String> {

	private boolean multiLine;

	public StringType() {
		super(null, null);
	}

	public StringType(String value, String defaultValue) {
		super(value, defaultValue);
	}

	public StringType(String value, String defaultValue, boolean multiLine) {
		super(value, defaultValue);
		this.multiLine = multiLine;
	}

	public boolean isMultiLine() {
		return multiLine;
	}
}
