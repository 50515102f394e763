package com.dynatrace.diagnostics.core.analytics.abstractanalyzer;

import java.util.Collection;
import java.util.HashMap;

/**
 * Extension of {@link HashMap} that provides its values as a collection.
 */
public class HashMapCollectionProvider<Key, Value> extends HashMap<Key, Value> implements CollectionProvider<Value> {

	private static final long serialVersionUID = 1L;


	/**
	 * Returns the live values view: map changes show in it, and removing from it removes map
	 * entries.
	 */
	public Collection<Value> toCollection() {
		return values();
	}

}
