/*
 * Int queue backed by a growing array: add writes at addIndex, getFirst reads at accessIndex, and
 * removeFirst only advances that index, so consumed slots are never reused or freed.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.analysis.utils;

import java.util.Arrays;

public class PrimitiveIntergerList implements IntegerListInterface {
	private final static int DEFAULT_CAPACITY_INCREASE = 100;
	private int capcityIncrease = DEFAULT_CAPACITY_INCREASE;
	/**
	 * Head read position; the unread elements are buffer[accessIndex..addIndex).
	 */
	private int accessIndex = 0;
	private int addIndex = 0;
	private int[] buffer;
	
	public PrimitiveIntergerList() {
		this(DEFAULT_CAPACITY_INCREASE);
	}

	public PrimitiveIntergerList(int initialCapacity) {
		this(initialCapacity, DEFAULT_CAPACITY_INCREASE);
	}

	public PrimitiveIntergerList(int initialCapacity, int capacityIncrease) {
		buffer = new int[initialCapacity];
		capcityIncrease = capacityIncrease;
	}
	
	@Override
	public int getFirst() {
		if(accessIndex < buffer.length) {
			return buffer[accessIndex];
		}
		
		return -1;
	}

	@Override
	public void removeFirst() {
		accessIndex++;
	}

	@Override
	public void add(int integer) {
		// Grows by a fixed step rather than doubling: with the defaults, the 101st add grows 100
		// slots to 200.
		if(addIndex >= buffer.length) { //need to grow the array by capcityIncrease
			int newSize = buffer.length + capcityIncrease;
			buffer = Arrays.copyOf(buffer, newSize);
		}
		
		buffer[addIndex] = integer;
		addIndex++;
	}

	@Override
	public boolean isEmpty() {
		if(accessIndex >= addIndex) {
			return true;
		}
		return false;
	}

	@Override
	public int size() {
		// Counts unread elements, e.g. 3 adds followed by 1 removeFirst give 2.
		return addIndex - accessIndex;
	}
}
