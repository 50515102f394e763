/*
 * Holds two values in public final fields; create infers both type arguments from its arguments.
 */
package com.dynatrace.diagnostics.browser.util;

/**
 * Two values held together.
 */
public class Pair<A, B> {

	public final A first;
	public final B second;

	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	public static <A, B> Pair<A, B> create(A first, B second) {
		return new Pair<A, B>(first, second);
	}
}
