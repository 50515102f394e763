/*
 * Immutable holder of two values, either of which may be null. equals and hashCode are not
 * overridden, so two pairs with equal values still compare unequal unless they are the same
 * object.
 */
package com.dynatrace.diagnostics.cmd.migration.util;

/**
 * Two values held together.
 */
public class Pair<A, B> {

	private final A first;
	private final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> Pair<A, B> create(A first, B second) {
		return new Pair<A, B>(first, second);
	}

	public A getFirst() {
		return first;
	}

	public B getSecond() {
		return second;
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
