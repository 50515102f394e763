/*
 * Holds a replaceable string used both as a parsed literal and as the value a pattern is tested
 * against; as a boolean it follows Boolean.valueOf, true only for "true" in any case.
 */
package com.dynatrace.diagnostics.server.shared.infrastructure.config.patterns;

public class StringValue extends AbstractValue {

	private String value;

	public StringValue(String value) {
		this.value = value;
	}

	@Override
	public BooleanValue asBooleanValue() {
		return Boolean.valueOf(value) ? BooleanValue.TRUE : BooleanValue.FALSE;
	}

	@Override
	public String toString() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public boolean calculate() {
		return Boolean.valueOf(value);
	}

	@Override
	public StringValue asStringValue() {
		return this;
	}

}
