package com.dynatrace.diagnostics.core.analytics;

import java.util.ArrayList;

/**
 * This array list implementation was developed to eliminate the need of having a huge backing storage array.
 * 
 * The elements of the array list are stored in so called "chunks" (part of the array), which are individual arrays
 * 
 * The number of elements are stored in the {@link #elementCount}.
 * The {@link #CHUNK_CAPACITY} defines the capacity of the chunks.
 * 
 */
public class ChunkedArrayList<E> {

	private ArrayList<Object[]> chunks = null;			// chunks list
	private int elementCount;							// number of elements in chunks
	private static final int CHUNK_CAPACITY = 1024; 	// number of array elements in a chunk

	public ChunkedArrayList() {
		this.chunks = new ArrayList<Object[]>(0);
		this.elementCount = 0;
	}

	/**
	 * trimToSize also releases the emptied list's backing array, not just the chunk references.
	 */
	public void clear() {
		this.chunks.clear();
		this.chunks.trimToSize();
		this.elementCount = 0;
	}

	public int size() {
		return elementCount;
	}

	/**
	 * Elements go to chunk elementCount / 1024 at position elementCount % 1024. For example,
	 * element 1500 lands in chunk 1 at position 476. A new chunk is added only when the position
	 * is 0, so every chunk except the last is full.
	 */
	public void add(E e) {
		int chunkCurPos = elementCount % CHUNK_CAPACITY;	// index inside current chunk
		int chunkIndex = elementCount / CHUNK_CAPACITY;		// index of current chunk
		if (chunkCurPos == 0) {
			chunks.add(new Object[CHUNK_CAPACITY]);
		}
		chunks.get(chunkIndex)[chunkCurPos] = e;
		elementCount++;
	}

	public E get(int index) {
		if (index >= elementCount) {
			throw new IndexOutOfBoundsException("Index: "+index+", Size: "+elementCount);
		}
		int arrayPos = index % CHUNK_CAPACITY;
		int chunkIndex = index / CHUNK_CAPACITY;
		@SuppressWarnings("unchecked")
		E retval = (E) chunks.get(chunkIndex)[arrayPos];
		return retval;
	}

	public void set(int index, E e) {
		if (index >= elementCount) {
			throw new IndexOutOfBoundsException("Index: "+index+", Size: "+elementCount);
		}
		int arrayPos = index % CHUNK_CAPACITY;
		int chunkIndex = index / CHUNK_CAPACITY;
		chunks.get(chunkIndex)[arrayPos] = e;
	}
}
