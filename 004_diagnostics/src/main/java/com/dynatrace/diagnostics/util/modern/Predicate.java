/*
 * A single-method test on an object; AllMatcher accepts every value, including null.
 */
package com.dynatrace.diagnostics.util.modern;

public interface Predicate<T> {
	boolean eval(T object);

	final class AllMatcher<T> implements Predicate<T> {
		@Override
		public boolean eval(T obj) {
			return true;
		}
	}
}
