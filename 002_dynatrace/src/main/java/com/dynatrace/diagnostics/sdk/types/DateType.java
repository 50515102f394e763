package com.dynatrace.diagnostics.sdk.types;

/**
 * The value type of a date plugin property.
 */
public class DateType extends AbstractValueType<java.util.Date> {

	/** Without value and default. */
	public DateType() {
		super(null, null);
	}

	public DateType(java.util.Date value, java.util.Date defaultValue) {
		super(value, defaultValue);
	}
}
