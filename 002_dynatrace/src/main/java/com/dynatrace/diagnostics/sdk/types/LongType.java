package com.dynatrace.diagnostics.sdk.types;

/**
 * The value type of an integer number plugin property.
 */
public class LongType extends AbstractValueType<Long> {

	/** Without value and default. */
	public LongType() {
		super(null, null);
	}

	public LongType(Long value, Long defaultValue) {
		super(value, defaultValue);
	}
}
