package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.modern.IntegerWrapper;

import java.util.LinkedList;

/**
 * creates instances of several memory dump classes. Can reuse all of these
 * classes on demand. 
 *
 */
public class MemoryDumpElementFactory
{
	/**
	 * The pools are plain LinkedLists with no locking, so a factory shared between threads needs
	 * outside synchronization. Each request takes from the head and each return appends to the
	 * tail.
	 */
	private LinkedList<MemoryDumpFileBasedLinkedListEntry> linkedListEntryPool = new LinkedList<MemoryDumpFileBasedLinkedListEntry>();
	private LinkedList<MemoryDumpFileIndexRecord> indexRecordPool = new LinkedList<MemoryDumpFileIndexRecord>();
	private LinkedList<FileReference> fileReferencePool = new LinkedList<FileReference>();
	private LinkedList<IntegerWrapper> integerWrapperPool = new LinkedList<IntegerWrapper>();
	private LinkedList<MemoryDumpClassRecord> classRecordPool = new LinkedList<MemoryDumpClassRecord>();
	
	/**
	 * A fresh entry has a null element type, while a reused one is reset to ElementType.Unknown.
	 */
	public MemoryDumpFileBasedLinkedListEntry requestFileBasedLinkedListEntry()
	{
		if(linkedListEntryPool.size() > 0)
        {
        	/* get object from reuse list */
        	MemoryDumpFileBasedLinkedListEntry linkedListEntry = linkedListEntryPool.removeFirst();
        	linkedListEntry.reset();
        	return linkedListEntry;
        } else {
        	/* create new object instead */
        	return new MemoryDumpFileBasedLinkedListEntry();
        }
	}

	public void returnFileBasedLinkedListEntry(MemoryDumpFileBasedLinkedListEntry record)
	{
		// The pool does not check for nulls or duplicates. Returning the same object twice lets
		// two later requests receive it, and the caller must stop using it once returned.
		linkedListEntryPool.add(record); // add to list for reuse
	}
	
	public MemoryDumpClassRecord requestFileBasedClassRecord()
	{
		if(classRecordPool.size() > 0)
        {
        	/* get object from reuse list */
        	MemoryDumpClassRecord classRecord = classRecordPool.removeFirst();
        	classRecord.resetValues();
        	
        	return classRecord;
        } else {
        	/* create new object instead */
        	return new MemoryDumpClassRecord();
        }
	}

	public void returnFileBasedClassRecord(MemoryDumpClassRecord record)
	{
		classRecordPool.add(record); // add to list for reuse
	}
	
	public MemoryDumpFileIndexRecord requestFileBasedIndexRecord()
	{
		if(indexRecordPool.size() > 0)
        {
        	/* get object from reuse list */
			MemoryDumpFileIndexRecord indexRecord = indexRecordPool.removeFirst();
			indexRecord.reset();
        	
        	return indexRecord;
        } else {
        	/* create new object instead */
        	return new MemoryDumpFileIndexRecord();
        }
	}
	
	public void returnFileBasedIndexRecord(MemoryDumpFileIndexRecord record)
	{
		indexRecordPool.add(record); // add to list for reuse
	}
	
	
	/**
	 * Pooled references are handed out without a reset and keep their old value; only a new one
	 * starts at 0. The caller must set the value.
	 */
	public FileReference requestFileReference()
	{
		if(fileReferencePool.size() > 0)
        {
        	/* get object from reuse list */
			return fileReferencePool.removeFirst();
        } else {
        	/* create new object instead */
        	return new FileReference(0L);
        }
	}
	
	public void returnFileReference(FileReference record)
	{
		fileReferencePool.add(record); // add to list for reuse
	}
	
	public IntegerWrapper requestIntegerWrapper()
	{
		if(integerWrapperPool.size() > 0)
        {
        	/* get object from reuse list */
			return integerWrapperPool.removeFirst();
        } else {
        	/* create new object instead */
        	return new IntegerWrapper(0);
        }
	}
	
	/**
	 * Despite its name, this overload takes an IntegerWrapper and feeds the wrapper pool. Reused
	 * wrappers also keep their old value.
	 */
	public void returnFileReference(IntegerWrapper record)
	{
		integerWrapperPool.add(record); // add to list for reuse
	}
	
}
