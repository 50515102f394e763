package com.dynatrace.diagnostics.util.collections;

/**
 * Last in, first out list; peek and pop on an empty stack throw
 * {@link java.util.EmptyStackException}.
 */
public class Stack<T> extends java.util.Stack<T> {

	private static final long serialVersionUID = 1L;

	public Stack() {
		super();
	}
}
