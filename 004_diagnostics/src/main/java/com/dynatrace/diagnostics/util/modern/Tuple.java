/*
 * Holds two values of any types, null included, fixed at construction. equals compares them
 * pairwise with Objects.equals, and hashCode uses the same values so equal tuples hash alike.
 */
package com.dynatrace.diagnostics.util.modern;

import java.util.Objects;

/**
 * An immutable pair of values.
 */
public class Tuple<A, B> {

	private final A value1;
	private final B value2;

	public Tuple(A value1, B value2) {
		this.value1 = value1;
		this.value2 = value2;
	}

	/**
	 * create and New below build identical tuples; either factory lets the type arguments be
	 * inferred.
	 */
	public static <A, B> Tuple<A, B> create(A value1, B value2) {
		return new Tuple<A, B>(value1, value2);
	}

	public static <A, B> Tuple<A, B> New(A value1, B value2) {
		return new Tuple<A, B>(value1, value2);
	}

	public A getValue1() {
		return value1;
	}

	public B getValue2() {
		return value2;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof also accepts subclasses and rejects null; type parameters play no part in
		// equality.
		if (!(obj instanceof Tuple)) {
			return false;
		}
		Tuple<?, ?> other = (Tuple<?, ?>) obj;
		return Objects.equals(value1, other.value1) && Objects.equals(value2, other.value2);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value1, value2);
	}

	@Override
	public String toString() {
		return "(" + value1 + ", " + value2 + ")";
	}
}
