package com.dynatrace.diagnostics.server.interfaces.memory.io;

import com.dynatrace.diagnostics.core.serialization.file.IDListPoolFileWriter;

import java.io.IOException;

/**
 * Int Buffer class
 * Used to flush ints into the linked list.
 */

public class IntBuffer
{
    // only for performance analysis: number of IntBuffer/LinkedListPool Flushs
    // for cached memdumps
	public static int IntBufferFlushs = 0;
	// max number of stored values
	private byte capacity;
	// current number of stored values
	private byte size = 0;
	// the values
	private int[] buffer;
	// first entry, if flushed already positioned at (in pool) lowInt and highByte, otherwise lowInt is entry at 0
	private int firstEntryLowInt = 0;
	// see firstEntryLowInt
	private byte firstEntryHighByte = 0;
	/**
	 * Flushes are written to this writer, which is never closed here.
	 */
	private IDListPoolFileWriter fileWriter;
	
	/**
	 * Constructs a new int buffer with the specified capacity.
	 */
	public IntBuffer(byte capacity, IDListPoolFileWriter fileWriter)
	{
		// Capacity is a byte, so at most 127 ints are buffered. It must be at least 1, or the
		// first addInt fails on an empty or negative-sized array.
		this.capacity = capacity;
		this.fileWriter = fileWriter;
	}
	
	/**
	 * Returns the file offset of the first entry ONLY if it has been flushed to the pool before.
	 * This method MUST be called AFTER the last addInt call as well as the last flush call.
	 * Otherwise, it may return a wrong value. 
	 */
	public int getFirstEntryOffsetLowInt()
	{
		return firstEntryLowInt;
	}
	
	/**
	 * Returns the file offset of the first entry ONLY if it has been flushed to the pool before.
	 * This method MUST be called AFTER the last addInt call as well as the last flush call.
	 * Otherwise, it may return a wrong value. 
	 */
	public byte getFirstEntryOffsetHighByte()
	{
		return firstEntryHighByte;
	}

	public void addInt(int i) throws IOException
	{
		if (this.buffer == null)
		{
			// Dynamically allocate buffer if addInt is called. This way we save memory usage.
			this.buffer = new int[capacity];
		}

		// Flush the data into the linked list if buffer is full before logging a new element
		if (size >= this.capacity)
		{
			// Because the flush happens before storing, a full buffer stays in memory until the
			// next addInt or flush call.
			flush();
		}
		
		// Store i into the buffer
		buffer[size++] = i;
	}
	
	/**
	 * Returns an int at a specified position within the buffer.
	 * Returns -1 if index is out of bounds.
	 */
	public int getIntAt(int index)
	{
		// Only an index at or past size returns -1. A negative index throws.
		if (this.buffer == null || index >= size)
		{
			return -1;
		}
		return buffer[index];
	}
	
	/**
	 * Returns the number of cached ints since last flush operation.
	 */
	public int getNumInts()
	{
		return size;
	}
	
	/**
	 * Returns the number of allocated ints.
	 */
	public int getNumAllocatedInts()
	{
		if (buffer == null) {
			return 0;
		}
		return buffer.length;
	}
	
	/**
	 * Writes all cached ints into the linked list.
	 */
	public void flush() throws IOException
	{
		// With nothing buffered nothing is written, and the first-entry position is unchanged.
		if (size <= 0 || this.buffer == null)
			return; 
		
		// Special case if we have only one element and it's the first element
		// -> For single referenced or dominated objects we don't need to store
		//    these data within a linked list. Just store it within first
		//    entry of firstEntry pointer and save some memory.
		if (firstEntryLowInt == 0 && firstEntryHighByte == 0 && size == 1)
		{
			// A lone first value is kept as a positive ID instead of being written to the pool.
			firstEntryLowInt = buffer[0];
			// Set size to zero so we can add more elements
			size = 0;
			return;
		}

		IntBufferFlushs++;
		long fileRefPredecessor = 0;
		// The first written block starts with two zero ints as the list end. Later blocks start
		// with a pointer to the previous block.
		if (firstEntryLowInt == 0 && firstEntryHighByte == 0)
		{
			// a zero predecessor marks the end of the list
			fileRefPredecessor = fileWriter.emitInt(0);
			// and then pad with a second zero
			fileRefPredecessor = fileWriter.emitInt(0);
		}
		else
		{
			// points to our predecessor which already is in the pool
			fileRefPredecessor = fileWriter.emitPointer(firstEntryLowInt, firstEntryHighByte);
		}
		
		for (int i = 0; i < size; i++)
		{
			// The reference of the last int written becomes the new list start.
			fileRefPredecessor = fileWriter.emitInt(buffer[i]);
		}
		// Since the file referrence is negative, we have to keep the size for highByte and set
		// only the low integer to a negative value.
		firstEntryLowInt = (0 - MemoryDumpWriter31.getLowIntOfFileReference(fileRefPredecessor));
		// Example: a reference with low int 40 gives firstEntryLowInt -40 and keeps its high byte.
		firstEntryHighByte = MemoryDumpWriter31.getHighByteOfFileReference(fileRefPredecessor);
		size = 0;
	}
	
	/**
	 * Lets the buffer continue a list already in the pool. The next flush links to this position.
	 */
	public void setFirstEntryPosition(int lowInt, byte highByte) {
		firstEntryLowInt = lowInt;
		firstEntryHighByte = highByte;
	}
}
