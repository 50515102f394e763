package com.dynatrace.diagnostics.sdk.memento;

/**
 * Holds attributes keyed by their type, which objects look up while saving or restoring.
 */
public interface Attributeable {

	<T> T getAttribute(Class<T> elementType);

	<T> void setAttribute(Class<T> elementType, T attribute);

	<T> void removeAttribute(Class<T> elementType);
}
