/*
 * Stores one attribute per class in a hash map; setting the same class again replaces the earlier
 * value.
 */
package com.dynatrace.diagnostics.sdk.memento;

import java.util.HashMap;
import java.util.Map;

/**
 * Attributes kept in a map keyed by class.
 */
public class DefaultAttributeable implements Attributeable {

	protected final Map<Class<?>, Object> attributes = new HashMap<Class<?>, Object>();

	@Override
	public <T> T getAttribute(final Class<T> elementType) {
		// Null when nothing is stored; keys match by exact class, so nothing is found under a
		// supertype.
		return elementType.cast(attributes.get(elementType));
	}

	@Override
	public <T> void setAttribute(final Class<T> elementType, final T attribute) {
		attributes.put(elementType, attribute);
	}

	@Override
	public <T> void removeAttribute(final Class<T> elementType) {
		attributes.remove(elementType);
	}
}
