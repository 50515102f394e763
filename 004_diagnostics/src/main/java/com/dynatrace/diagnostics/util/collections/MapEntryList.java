package com.dynatrace.diagnostics.util.collections;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The entries of a map as a list, walked by index; a key is looked up one entry after the other.
 * The list does not check that keys are unique.
 */
public class MapEntryList<K, V> extends ArrayList<Map.Entry<K, V>> {

	private static final long serialVersionUID = 1L;

	public MapEntryList() {
		super();
	}

	/**
	 * Holds the current entries of the map (as copies).
	 */
	public MapEntryList(Map<K, V> map) {
		super(map.size());
		putAll(map);
	}

	/**
	 * @return the value of the first entry with the given key, null if none
	 */
	public V get(Object key) {
		for (int i = 0, n = size(); i < n; i++) {
			Map.Entry<K, V> e = get(i);
			if (Objects.equals(e.getKey(), key)) {
				return e.getValue();
			}
		}
		return null;
	}

	/**
	 * Adds an entry for each entry of the map.
	 */
	public void putAll(Map<K, V> map) {
		for (Map.Entry<K, V> e : map.entrySet()) {
			add(new AbstractMap.SimpleEntry<K, V>(e.getKey(), e.getValue()));
		}
	}

	public List<Map.Entry<K, V>> getEntries() {
		return this;
	}
}
