/*
 * Holds a key and a value that can both be changed in place, and follows the Map.Entry rules for
 * equality and hash code, so a pair can be compared with entries taken from any map.
 */
package com.dynatrace.diagnostics.util;

import java.util.Map;

/**
 * A mutable key and value; equal to any map entry with equal key and value.
 */
public class KeyValuePair<K, V> implements Map.Entry<K, V> {

	private K key;
	private V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	public KeyValuePair(Map.Entry<K, V> entry) {
		this(entry.getKey(), entry.getValue());
	}

	@Override
	public K getKey() {
		return key;
	}

	public void setKey(K key) {
		this.key = key;
	}

	@Override
	public V getValue() {
		return value;
	}

	@Override
	public V setValue(V value) {
		V old = this.value;
		this.value = value;
		return old;
	}

	/**
	 * XOR of the key and value hashes, with 0 for null, as Map.Entry specifies; e.g. hashes 6 and
	 * 3 give 5, and equal hashes give 0.
	 */
	@Override
	public int hashCode() {
		return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Map.Entry)) {
			return false;
		}
		Map.Entry<?, ?> other = (Map.Entry<?, ?>) obj;
		return (key == null ? other.getKey() == null : key.equals(other.getKey()))
				&& (value == null ? other.getValue() == null : value.equals(other.getValue()));
	}

	@Override
	public String toString() {
		return key + "=" + value;
	}
}
