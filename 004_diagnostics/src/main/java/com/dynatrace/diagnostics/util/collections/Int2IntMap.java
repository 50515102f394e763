package com.dynatrace.diagnostics.util.collections;

import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.util.Arrays;

/**
 * A map from int to int without boxing: open addressing with linear probing in two arrays; the table
 * doubles when it is more than half full.
 */
public class Int2IntMap {

	private int[] keys;
	private int[] values;
	private boolean[] used;
	private int size;

	/**
	 * @param expectedSize how many keys are expected, to size the table
	 */
	public Int2IntMap(int expectedSize) {
		int capacity = Integer.highestOneBit(Math.max(4, expectedSize) * 2 - 1) << 1;
		keys = new int[capacity];
		values = new int[capacity];
		used = new boolean[capacity];
	}

	private static int mix(int key) {
		int h = key * 0x9E3779B9;
		return h ^ (h >>> 16);
	}

	private int slot(int key) {
		int mask = keys.length - 1;
		int i = mix(key) & mask;
		while (used[i] && keys[i] != key) {
			i = (i + 1) & mask;
		}
		return i;
	}

	/**
	 * Maps the key to the value, replacing an earlier value.
	 */
	public void put(int key, int value) {
		int i = slot(key);
		if (!used[i]) {
			if ((size + 1) * 2 > keys.length) {
				grow();
				i = slot(key);
			}
			used[i] = true;
			keys[i] = key;
			size++;
		}
		values[i] = value;
	}

	/**
	 * @param ret receives the value if the key is mapped
	 * @return whether the key is mapped
	 */
	public boolean get(int key, IntegerWrapper ret) {
		int i = slot(key);
		if (!used[i]) {
			return false;
		}
		ret.setInt(values[i]);
		return true;
	}

	public int size() {
		return size;
	}

	public void clear() {
		Arrays.fill(used, false);
		size = 0;
	}

	private void grow() {
		int[] oldKeys = keys;
		int[] oldValues = values;
		boolean[] oldUsed = used;
		keys = new int[oldKeys.length * 2];
		values = new int[oldKeys.length * 2];
		used = new boolean[oldKeys.length * 2];
		size = 0;
		for (int i = 0; i < oldKeys.length; i++) {
			if (oldUsed[i]) {
				int j = slot(oldKeys[i]);
				used[j] = true;
				keys[j] = oldKeys[i];
				values[j] = oldValues[i];
				size++;
			}
		}
	}
}
