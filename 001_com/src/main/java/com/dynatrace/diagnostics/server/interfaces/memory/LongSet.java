/*
 * Hash set of non-zero long values, laid out like IntSet: a fixed number of buckets, each a
 * growable long array in which 0 marks a free slot. All lookups go through bucketIndex, which can
 * drop the three low bits when the values are addresses. getAll collects the count non-zero slots
 * in bucket order.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * HashSet for long values.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class LongSet {
	private long[][] buckets = new long[0][0];
	private static final int DEFAULT_CAPACITY = 1000;
	private int count = 0;
	private int capacity = DEFAULT_CAPACITY;
	/**
	 * Chooses the hashing in bucketIndex; changing it after values are stored sends lookups to
	 * other buckets than the ones the values were placed in.
	 */
	private boolean valuesAreAddresses = false;

	public LongSet() {
		this(DEFAULT_CAPACITY);
	}

	public LongSet(int capacity) {
		// Keeps at least one bucket so bucketIndex never divides by zero.
		if (capacity <= 0) {
			capacity = 1;
		}
		this.capacity = capacity;
		buckets = new long[capacity][];
	}

	public void setValuesAreAddresses(boolean valuesAreAddresses) {
		this.valuesAreAddresses = valuesAreAddresses;
	}

	public long[] getAll() {
		int i = 0;

		long[] ret = new long[count];
		for (int j = 0; j < buckets.length; j++) {
			for (int k = 0; buckets[j] != null && k < buckets[j].length; k++) {
				if (buckets[j][k] != 0) {
					ret[i++] = buckets[j][k];
				}
			}
		}

		return ret;
	}

	public long[] toArray() {
		return getAll();
	}

	public void clear() {
		buckets = new long[capacity][];
		count = 0;
	}

	public int size() {
		return getValueCount();
	}

	public int getValueCount() {
		return count;
	}

	/**
	 * Returns true when the value was already present and false when it was newly added.
	 */
	public boolean add(long value) {
		if (value == 0) {
			throw new IllegalArgumentException("0 not allowed as value");
		}
		if (findIndex(value) >= 0) {
			// already in set
			return true;
		}
		// Computed once and used for both the bucket lookup and the replacement after growth.
		int line = bucketIndex(value);
		long[] bucket = buckets[line];
		if (bucket == null) {
			bucket = new long[128];
			buckets[line] = bucket;
		}

		// Same scan as IntSet.add: fill the first free slot, or double the bucket when it is full.
		for (int i = 0;; i++) {
			if (bucket.length <= i) {
				// enlarge
				long[] newBucket = new long[bucket.length * 2];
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
			if (bucket[i] == 0) {
				bucket[i] = value;
				count++;
				return false;
			}
		}
	}

	public boolean contains(long value) {
		if (value == 0) {
			throw new IllegalArgumentException();
		}

		return findIndex(value) >= 0;
	}

	/**
	 * Removing an absent value changes nothing.
	 */
	public void remove(long value) {
		if (value == 0) {
			throw new IllegalArgumentException();
		}

		int line = bucketIndex(value);
		int idx = findIndex(value);

		if (idx >= 0) {
			buckets[line][idx] = 0;
			count--;
		}
	}

	private int findIndex(long value) {
		int index = bucketIndex(value);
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

	/**
	 * With 1000 buckets, addresses that are multiples of 8 would fall only into the 125 buckets
	 * whose index is a multiple of 8; shifting first spreads them, e.g. 4104 goes to bucket 513
	 * instead of 104.
	 */
	private int bucketIndex(long value) {
		if (valuesAreAddresses) {
			// ignore the 3 lowest bits of an address
			return (int) Math.abs((value >> 3) % buckets.length);
		}
		// Math.abs of a remainder is always below buckets.length, so the index stays in range even
		// for negative values.
		return (int) Math.abs(value % buckets.length);
	}
}
