package com.dynatrace.diagnostics.util.modern;

/**
 * Gives the hash code a map uses for its keys instead of their own {@link Object#hashCode()}.
 */
public interface HashCodeProvider<T> {

	int hash(T o);
}
