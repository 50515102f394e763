/*
 * Holds one group of identical string values found in a dump: its identifier, the string itself,
 * the number of copies, its length, the summed GC size, an estimated saving and a start position
 * for its ids. applyValues fills all scalar fields in one call, and apart from setObjectIds there
 * are no single-field setters. getAsExtendedDumpClassInfo reshapes these values into a class-style
 * info so the group can be shown like a class record.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.server.interfaces.memory.data.ExtendedDumpClassInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * special record for duplicate string identifiers. It can be represented as a
 * class record with the corresponding string values.
 *
 */
@SerializedBy (value={"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
public class MemoryDumpDuplicateStringRecord
{
	private int id;
	private String stringValue;
	private int duplicateCount;
	private int strLength;
	private long sumGCSize;
	private long savingPotential;
	private long idStartPosition;

	// Carries the exclusion annotation for the dump serialization factory and is not set by
	// applyValues; only setObjectIds assigns it.
	@ExcludeFromSerializer(value = {"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	private int [] objectIds;
	
	// The estimatedSaving argument is stored as savingPotential and later becomes the GC size of
	// the class-style view.
	public void applyValues(int id, String stringValue, int duplicateCount, int strLength, long sumGCSize, long estimatedSaving, long idStartPosition)
	{
		this.id = id;
		this.stringValue = stringValue;
		this.duplicateCount = duplicateCount;
		this.strLength = strLength;
		this.sumGCSize = sumGCSize;
		savingPotential = estimatedSaving;
		this.idStartPosition = idStartPosition;
	}

	/**
	 * Convert the representation of a duplicate string to a class record with
	 * the given attributes expected for a string record. 
	 */
	public ExtendedDumpClassInfo getAsExtendedDumpClassInfo()
	{
		// Builds a new object on each call, so changing it does not affect this record. The
		// mapping is: class id from id, class name from the string value, instance count from the
		// duplicate count, shallow size from the length, summed instance size from sumGCSize, and
		// GC size from the saving potential. idStartPosition and objectIds are not carried over.
		ExtendedDumpClassInfo virtualDumpClassInfo = new ExtendedDumpClassInfo();
		
		virtualDumpClassInfo.setIsDuplicateStringRecord(true);
		virtualDumpClassInfo.setClassID(id);
		virtualDumpClassInfo.setClassName(stringValue);
		virtualDumpClassInfo.setInstanceCount(duplicateCount);
		virtualDumpClassInfo.setShallowSize(strLength);
		virtualDumpClassInfo.setSumGCSizeInstances(sumGCSize);
		virtualDumpClassInfo.setGCSize(savingPotential);
		
		return virtualDumpClassInfo;
	}
	
	public int getId()
	{
		return id;
	}

	public String getStringValue()
	{
		return stringValue;
	}

	public int getDuplicateCount()
	{
		return duplicateCount;
	}

	public int getStrLength()
	{
		return strLength;
	}

	public long getSumGCSize()
	{
		return sumGCSize;
	}

	public long getSavingPotential()
	{
		return savingPotential;
	}

	public long getIdStartPosition()
	{
		return idStartPosition;
	}

	public void setObjectIds(int[] objectIds)
	{
		this.objectIds = objectIds;
	}

	public int[] getObjectIds()
	{
		return objectIds;
	}
	
}
