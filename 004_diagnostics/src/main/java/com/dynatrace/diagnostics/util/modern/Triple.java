/*
 * Holds three values of any types, null included, fixed at construction. equals compares them
 * position by position with Objects.equals, and hashCode hashes the same three values, so equal
 * triples hash alike.
 */
package com.dynatrace.diagnostics.util.modern;

import java.util.Objects;

/**
 * An immutable triple of values.
 */
public class Triple<A, B, C> {

	private final A value1;
	private final B value2;
	private final C value3;

	public Triple(A value1, B value2, C value3) {
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
	}

	public A getValue1() {
		return value1;
	}

	public B getValue2() {
		return value2;
	}

	public C getValue3() {
		return value3;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof also accepts subclasses and rejects null, and any Triple with equal values
		// matches whatever its type parameters.
		if (!(obj instanceof Triple)) {
			return false;
		}
		Triple<?, ?, ?> other = (Triple<?, ?, ?>) obj;
		return Objects.equals(value1, other.value1) && Objects.equals(value2, other.value2) && Objects.equals(value3, other.value3);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value1, value2, value3);
	}

	@Override
	public String toString() {
		return "(" + value1 + ", " + value2 + ", " + value3 + ")";
	}
}
