package com.dynatrace.diagnostics.sdk.types;

/**
 * The value type of a yes/no plugin property.
 */
public class BooleanType extends AbstractValueType<Boolean> {

	/** Without value and default. */
	public BooleanType() {
		super(null, null);
	}

	public BooleanType(Boolean value, Boolean defaultValue) {
		super(value, defaultValue);
	}
}
