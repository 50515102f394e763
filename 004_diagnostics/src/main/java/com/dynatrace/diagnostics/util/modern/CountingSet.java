package com.dynatrace.diagnostics.util.modern;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, for each key, the sum of all values added for it and the number of added values.
 * These values can then be averaged by the total sum of all values of that key.
 * 
 *
 * @param <T> Key type
 */
public class CountingSet<T> {


	/**
	 * Container for the mapping of a value to a sum and the count of added values for that value.
	 * 
	 *
	 * @param <T> Type of the value mapped
	 */
	public static class ValueWithCount<T> implements Comparable<ValueWithCount<T>>	{
		/** The value */
		public final T value;
		/** The sum of all added values for the key */
		public final long sum;
		/** Number of values added for that key */
		public final long count;
		
		public ValueWithCount(T value, long sum, long count) {
			this.value = value;
			this.sum = sum;
			this.count = count;
		}
		
		/*
		 * Compares by the sum only.
		 */
		@Override
		public int compareTo(ValueWithCount<T> o) {
			// Explicit comparison avoids the overflow a long subtraction could cause.
			if (sum > o.sum) {
				return 1;
			} else if (sum < o.sum) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	
	private static class SumAndCount {
		public long sum;
		public long count;
	}
	
	private final Map<T, SumAndCount> counts = new HashMap<T, SumAndCount>();

	/**
	 * Adds a value to the sum of that key and increments its count.
	 * 
	 * @param key the key to identify the collection set with
	 * @param count the value to add to the sum
	 */
	public void add(T key, long count) {
		SumAndCount c = counts.get(key);
		if (c == null) {
			c = new SumAndCount();
			counts.put(key, c);
		}
		
		// The argument goes into the sum, while count counts calls, so sum / count is the mean.
		// For example, add(k, 10) and add(k, 30) give sum 40 and count 2.
		c.sum += count;
		c.count++;
	}
	
	/**
	 * Retrieves all data included in the internal map as a new list.
	 * It can be modified without any change in the internal data.
	 * 
	 * @return list of key(T) with sum and count for that key
	 */
	public List<ValueWithCount<T>> get() {
		final List<ValueWithCount<T>> res = new ArrayList<ValueWithCount<T>>();
		for (Map.Entry<T, SumAndCount> e : counts.entrySet()) {
			res.add(new ValueWithCount<T>(e.getKey(), e.getValue().sum, e.getValue().count));
		}
		return res;
	}

	/**
	 * Retrieves and sorts all data.
	 * 
	 * @return List<ValueWithCount<T>>
	 */
	public List<ValueWithCount<T>> getSorted() {
		final List<ValueWithCount<T>> res = get();
		// Ascending by sum only; count plays no part in the order.
		Collections.sort(res);
		return res;
	}

	/**
	 * Clears the internal map.
	 */
	public void clear() {
		counts.clear();
	}
}
