package com.dynatrace.diagnostics.core.common;

/** 
 * Mimics behaviour of StringBuilder but for primitive long values 
 */
public class DynamicLongBuffer {

	private static final int DEFAULT_GROWTH = 10;
	
	private int growthStep = DEFAULT_GROWTH;
	private int size = 0;
	private long[] values = null;
	
	/** 
	 * Create a buffer with 0 length 
	 */
	public DynamicLongBuffer() {
		this(0);
	}
	
	/**
	 * Create a buffer with given size
	 * 
	 * @param initialSize size of the backing array when instanciated
	 */
	public DynamicLongBuffer(int initialSize) {
		this(initialSize, DEFAULT_GROWTH);
	}
	
	/**
	 * Create a buffer with given size
	 * 
	 * @param initialSize size of the backing array when instanciated
	 * @param growthStep backing array growth step
	 */
	public DynamicLongBuffer(int initialSize, int growthStep) {
		// The growth step must be positive. Otherwise a full array does not grow and add fails
		// with an index error.
		this.values = new long[initialSize];
		this.growthStep = growthStep;
	}
	
	/**
	 * Adds a new value to the end of the stored array
	 * @param value The new value
	 */
	public void add(long value) {
		// With the defaults, the first add grows the array from 0 to 10 slots, and the 11th add
		// grows it to 20.
		this.ensureCapacity();
		this.values[this.size] = value;
		this.size++;
	}
	
	public long get(int i) {
		return this.values[i];
	}
	
	/** 
	 * @return the size of the backing array 
	 */
	public int size() {
		return this.values.length;
	}
	
	/**
	 * Returns the actual long[] object this class holds onto. 
	 * Note that changing the data in it will corrupt the results
	 * served by this object.
	 *  
	 * @return the internal array object
	 */
	public long[] getArray() {
		// Trailing slots beyond the added values hold zeros.
		return this.values;
	}
	
	private void ensureCapacity() {
		if (this.values.length > this.size) {
			return;
		}
		int oldSize = this.values.length;
		long[] oldData = this.values;
		this.values = new long[oldSize + this.growthStep];
		// Only the old capacity is copied. The new tail stays zero until written.
		System.arraycopy(oldData, 0, this.values, 0, oldSize);
	}
}
