package com.dynatrace.diagnostics.util.collections;

import java.util.WeakHashMap;

/**
 * A {@link WeakHashMap} whose stale entries (keys no longer strongly reachable) can be dropped on demand.
 */
public class GenericWeakHashMap<K, V> extends WeakHashMap<K, V> {

	public GenericWeakHashMap() {
		super();
	}

	public GenericWeakHashMap(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Drops the entries whose keys were collected.
	 */
	public void cleanupEntries() {
		// WeakHashMap expunges stale entries on size()
		size();
	}
}
