package com.dynatrace.diagnostics.sdk.types;

/**
 * The value type of a plugin property: its current and its default value. The type's id is
 * taken from the class name (a LongType is of type "long").
 *
 * @param <V> the class of the values
 */
public abstract class AbstractValueType<V> {

	private final V value;
	private final V defaultValue;

	protected AbstractValueType(V value, V defaultValue) {
		this.value = value;
		this.defaultValue = defaultValue;
	}

	public V getValue() {
		return value;
	}

	public V getDefaultValue() {
		return defaultValue;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
