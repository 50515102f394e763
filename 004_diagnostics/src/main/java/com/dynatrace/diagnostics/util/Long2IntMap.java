package com.dynatrace.diagnostics.util;

import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.util.Arrays;

/**
 * Class implements a hash-map mapping long keys to int values.
 * It does so by using several long[X] arrays instead of only one. The sub-arrays are
 * initialized only when they are required.
 */
public class Long2IntMap {

	/**
	 * Each sub-array is a separate chain scanned linearly. A key of 0 marks an empty slot, and
	 * there is no removal, so filled slots always form a prefix.
	 */
	private static final int DEFAULT_NUM_ARRAYS = 1024;
	private static final int DEFAULT_INIT_ARRAY_SIZE = 256;

	private int arrayLen = DEFAULT_NUM_ARRAYS;

	private int[][] values = null;
	private long[][] keys = null;
	private float increaseFactor = 1.5f;
	private int initArrayLen = DEFAULT_INIT_ARRAY_SIZE;
	private int size = 0;
	private boolean keysAreAddresses = false;

	/**
	 * default c'tor
	 */
	public Long2IntMap() {
		values = new int[arrayLen][];
		keys = new long[arrayLen][];
	}

	/**
	 * c'tor
	 * @param numArrays number of sub-arrays
	 * @param initalArrayLen initial length of each sub-array
	 */
	public Long2IntMap(int numArrays, int initalArrayLen) {
		// At least 1, so the modulo in getWhichArray never divides by zero.
		arrayLen = Math.max(1, numArrays);
		initArrayLen = Math.max(1, initalArrayLen);

		values = new int[arrayLen][];
		keys = new long[arrayLen][];
	}

	/**
	 * @param flag whether keys are addresses, so the lowest 3 bits are ignored for hashing
	 */
	public void setKeysAreAddresses(boolean flag) {
		keysAreAddresses = flag;
	}

	/**
	 * @param factor growth factor of full sub-arrays
	 */
	public void setIncreaseFactor(float factor) {
		if(factor<=0) throw new IllegalArgumentException("increase-factor mut be >0");
		increaseFactor = factor;
	}

	/**
	 * @return number of elements
	 */
	public int size() {
		return size;
	}

	public void clear() {
		values = new int[arrayLen][];
		keys = new long[arrayLen][];
		size = 0;
	}

	/**
	 * inserts new element
	 * @param key the key, must be > 0
	 * @param val the value
	 */
	public void put(long key, int val) {
		// Keys must be positive: 0 is the empty marker, and a negative key would yield a negative
		// remainder and so an invalid sub-array index.
		if (key <= 0) throw new IllegalArgumentException("key must be > 0");

		int hash = getWhichArray(key);

		if (keys[hash] == null) {
			keys[hash] = new long[initArrayLen];
			values[hash] = new int[initArrayLen];
		}

		// Either the key's existing slot or the first empty one. It equals the length when the
		// sub-array is full and the key is absent.
		int curPos = getPosInArray(key, hash);

		// increase if needed
		if (curPos >= keys[hash].length) {
			// Example: with the default factor of 1.5, a full 256-slot sub-array grows to 384.
			int newLen = Math.max(curPos + 1, (int) (keys[hash].length * increaseFactor));
			int[] newValues = new int[newLen];
			long[] newKeys = new long[newLen];
			System.arraycopy(values[hash], 0, newValues, 0, values[hash].length);
			System.arraycopy(keys[hash], 0, newKeys, 0, keys[hash].length);
			values[hash] = newValues;
			keys[hash] = newKeys;
		}

		// The count grows only when the slot was empty; putting an existing key again just
		// overwrites its value.
		if (keys[hash][curPos] != key) {
			size++;
		}

		keys[hash][curPos] = key;
		values[hash][curPos] = val;
	}

	/*
	 * get hash of a long-key
	 */
	private int getWhichArray(long key) {
		if (keysAreAddresses) {
			// Address keys are mostly multiples of 8, so shifting by 3 spreads them over all
			// sub-arrays. With 1024 arrays, 0x1000 maps to 512 and 0x1008 maps to 513.
			return (int) ((key >> 3) % arrayLen);
		} else {
			return (int) (key % arrayLen);
		}
	}

	/*
	 * get position in sub-array
	 */
	private int getPosInArray(long key, int whichArray) {
		int curPos = 0;
		while (keys[whichArray].length > curPos && keys[whichArray][curPos] != 0 && keys[whichArray][curPos] != key) {
			curPos++;
		}
		return curPos;
	}

	/**
	 * retrieve an element, if it exists
	 * @param key the key, must be > 0
	 * @param ret receives the value if found
	 * @return true if the key was found
	 */
	public boolean get(long key, IntegerWrapper ret) {
		if (key <= 0) {
			throw new IllegalArgumentException("key must be >0");
		}

		int hash = getWhichArray(key);

		if (keys[hash] == null) {
			return false;
		}

		int[] valueList = values[hash];
		long[] keyList = keys[hash];
		// Stops at the first 0, since no key is stored after an empty slot.
		for (int t = 0; t < keyList.length && keyList[t] != 0; t++) {
			if (keyList[t] == key) {
				// ret is written only on a hit and keeps its old value otherwise.
				ret.setInt(valueList[t]);
				return true;
			}
		}

		return false;
	}

	/**
	 * print statistics
	 */
	public void printStats() {

		System.out
				.println("Long2IntMap.printStats() ------------------------------------------------------------------------ ");

		System.out.println("Long2IntMap.printStats(): numElems : " + size());
		System.out.println("Long2IntMap.printStats(): numArrays: " + arrayLen);

		int sizes[] = new int[arrayLen];

		for (int t = 0; t < sizes.length; t++) {
			if (keys[t] != null) {
				int realLen = 0;
				for (realLen = 0; realLen < keys[t].length && keys[t][realLen] != 0; realLen++) {
					;
				}
				sizes[t] = realLen;
			}
		}

		Arrays.sort(sizes);

		System.out.println("Long2IntMap.printStats(): length of 10 largest arrays");
		// Prints at most ten entries, fewer when there are fewer than ten sub-arrays.
		for (int t = sizes.length - 1; t > sizes.length - 11 && t >= 0; t--) {
			System.out.println("Long2IntMap.printStats(): " + sizes[t]);
		}

		// get number of 0s, <10s, <100s
		int num0s = 0;
		int numLt10s = 0;
		int numLt100s = 0;
		for (int t = 0; t < sizes.length; t++) {
			if (sizes[t] == 0) {
				num0s++;
			} else if (sizes[t] < 10) {
				numLt10s++;
			} else if (sizes[t] < 100) {
				numLt100s++;
			}
		}

		System.out.println("Long2IntMap.printStats(): num arrays with len==0                : " + num0s);
		System.out.println("Long2IntMap.printStats(): num arrays with len > 0 && len < 10   : " + numLt10s);
		System.out.println("Long2IntMap.printStats(): num arrays with len >=10 && len < 100 : " + numLt100s);

		System.out
				.println("Long2IntMap.printStats() ------------------------------------------------------------------------ ");
	}
}
