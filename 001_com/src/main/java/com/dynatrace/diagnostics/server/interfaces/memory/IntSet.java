/*
 * Hash set of non-zero int values, built as a fixed number of buckets, each a growable int array
 * in which 0 marks a free slot. A value's bucket is the absolute remainder of value modulo the
 * bucket count, and add, contains and remove all locate it through findIndex. Because 0 means
 * empty, zero is rejected everywhere and getAll skips zero slots when it collects the count stored
 * values.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class IntSet {
	/**
	 * Bucket count never changes after construction, so a full bucket only grows longer; the sets
	 * never rehash.
	 */
	private int[][] buckets = new int[0][0];
	private static final int DEFAULT_CAPACITY = 1000;
	/**
	 * Number of stored values; getAll sizes its result array from it.
	 */
	private int count = 0;
	private int capacity = DEFAULT_CAPACITY;

	public IntSet() {
		this(DEFAULT_CAPACITY);
	}

	public IntSet(int capacity) {
		// A non-positive capacity becomes one bucket so the modulo in findIndex never divides by
		// zero.
		if (capacity <= 0) {
			capacity = 1;
		}
		this.capacity = capacity;
		buckets = new int[capacity][];
	}

	public int[] getAll() {
		int i = 0;

		int[] ret = new int[count];
		for (int j = 0; j < buckets.length; j++) {
			for (int k = 0; buckets[j] != null && k < buckets[j].length; k++) {
				// Zero slots are free or freed by remove, so they are skipped.
				if (buckets[j][k] != 0) {
					ret[i++] = buckets[j][k];
				}
			}
		}

		return ret;
	}
	
	public int[] toArray() {
		return getAll();
	}

	public void clear() {
		// Drops all buckets and keeps the original bucket count.
		buckets = new int[capacity][];
		count = 0;
	}

	public int size() {
		return getValueCount();
	}

	public int getValueCount() {
		return count;
	}

	/**
	 * Counts allocated slots, free ones included; for example one value stored gives 128.
	 */
	public int getAllocatedInts() {
		int sum = 0;
		for (int i = 0; i < buckets.length; i++) {
			if (buckets[i] != null) {
				sum += buckets[i].length;
			}
		}
		return sum;
	}

	public boolean add(int value) {
		if (value == 0) {
			throw new IllegalArgumentException("0 not allowed as value");
		}
		if (findIndex(value) >= 0) {
			// already in set, possibly behind a slot freed by remove
			return true;
		}
		// Example with 1000 buckets: 2005 and -2005 both map to bucket 5, since -2005 % 1000 is
		// -5.
		int line = Math.abs(value % buckets.length);
		int[] bucket = buckets[line];
		if (bucket == null) {
			// A bucket starts with 128 slots on its first value.
			bucket = new int[128];
			buckets[line] = bucket;
		}

		for (int i = 0;; i++) {
			// A full bucket doubles: the 129th value in one bucket lands at index 128 of a new
			// 256-slot array.
			if (bucket.length <= i) {
				// enlarge
				int[] newBucket = new int[bucket.length * 2];
				System.arraycopy(bucket, 0, newBucket, 0, bucket.length);
				newBucket[i] = value;
				buckets[line] = newBucket;
				count++;
				return false;
			}
			if (bucket[i] == value) {
				// already in set
				return true;
			}
			// The first free slot is reused, so slots emptied by remove get filled again.
			if (bucket[i] == 0) {
				bucket[i] = value;
				count++;
				return false;
			}
		}
	}

	public boolean contains(int value) {
		if (value == 0) {
			throw new IllegalArgumentException();
		}

		return findIndex(value) >= 0;
	}

	public void remove(int value) {
		if (value == 0) {
			throw new IllegalArgumentException();
		}

		// Same bucket as findIndex uses, so idx points into this bucket.
		int line = Math.abs(value % buckets.length);
		int idx = findIndex(value);

		if (idx >= 0) {
			// Clearing to 0 frees the slot; the bucket itself never shrinks.
			buckets[line][idx] = 0;
			count--;
		}
	}

	private int findIndex(int value) {
		int index = Math.abs(value % buckets.length);
		if (buckets[index] == null) {
			return -1;
		}
		for (int i = 0; i < buckets[index].length; i++) {
			if (buckets[index][i] == value) {
				return i;
			}
		}
		return -1;
	}
}
