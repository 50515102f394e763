package com.dynatrace.diagnostics.util.modern;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A map that stays empty: whatever is put into it is dropped.
 */
public class EmptyMap<K, V> extends AbstractMap<K, V> {

	@Override
	public V put(K key, V value) {
		return null;
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return Collections.emptySet();
	}
}
