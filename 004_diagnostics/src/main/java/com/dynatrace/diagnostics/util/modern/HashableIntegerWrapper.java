package com.dynatrace.diagnostics.util.modern;

/**
 * A mutable int that hashes and compares equal like an {@link Integer} of the same value, so one
 * instance can look up many keys of a map keyed by Integer without boxing each.
 */
public class HashableIntegerWrapper {

	private int value;

	public HashableIntegerWrapper(int value) {
		this.value = value;
	}

	public void setInt(int value) {
		this.value = value;
	}

	@Override
	public int hashCode() {
		return Integer.hashCode(value);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Integer) {
			return ((Integer) obj).intValue() == value;
		}
		return obj instanceof HashableIntegerWrapper && ((HashableIntegerWrapper) obj).value == value;
	}
}
