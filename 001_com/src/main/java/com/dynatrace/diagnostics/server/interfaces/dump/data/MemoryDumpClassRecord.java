/*
 * Represents a class entry in a memory dump as a MemoryDumpBaseRecord of type ElementType.Class.
 * Almost all of its state lives in the public dumpClassInfo, and most methods simply forward to
 * it, so the object returned by getDumpClassInfo or getDumpRecordInfo is the one every setter
 * changes. Only the start of the instances, an int plus a high byte, is held in this record
 * itself. The no-arg constructor and resetValues both go through clearValues, which is how
 * MemoryDumpElementFactory clears a pooled record before handing it out again.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.server.interfaces.dump.data.MemoryDumpFileIndexRecord.ElementType;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy(value = { "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory" })
public class MemoryDumpClassRecord extends MemoryDumpBaseRecord
{
	public static final String STRING_UNKNOWN_CLASS = "<unknown>";

	// Created once per record and never replaced, so a reference taken from getDumpClassInfo stays
	// tied to this record and sees later resets and updates.
	public DumpClassInfo dumpClassInfo = new DumpClassInfo();

	// The low int and the high byte are always written together by setStartInstances. clearValues
	// does not touch them, so a record reset for reuse keeps its previous values until
	// setStartInstances is called again.
	private int startInstancesLow;
	private byte startInstancesHigh;

	public MemoryDumpClassRecord()
	{
		super(ElementType.Class);

		startInstancesLow = 0;
		startInstancesHigh = 0;
		// Runs after the fields above, so a new record has class id -1, a null name and sizes of
		// -1.
		clearValues();
	}

	// Does not call clearValues, so referee, referrer, dominator, sum and flag values in
	// dumpClassInfo stay as DumpClassInfo's own constructor leaves them.
	public MemoryDumpClassRecord(int classID, String className)
	{
		super(ElementType.Class);

		startInstancesLow = 0;
		startInstancesHigh = 0;
		
		dumpClassInfo.setClassID(classID);
		dumpClassInfo.setClassName(className);
		dumpClassInfo.setInstanceCount(0);
		// Sizes start at -1 both here and in clearValues, while the instance count starts at 0.
		dumpClassInfo.setShallowSize(-1L);
		dumpClassInfo.setGCSize(-1L);
	}

	// Public entry to clearValues; the element factory calls it on every record it takes from its
	// pool.
	public void resetValues()
	{
		clearValues();
	}
	
	// Sets the values this record manages back to their start state: id -1, name null, count 0,
	// shallow, GC and summed sizes -1, referee, referrer and dominated start positions 0 with high
	// byte 0, dominator 0 and flags 0. The classloader id, the fields start position and the
	// interface flag are not set here.
	private void clearValues()
	{
		dumpClassInfo.setClassID(-1);
		dumpClassInfo.setClassName(null);
		dumpClassInfo.setInstanceCount(0);
		dumpClassInfo.setShallowSize(-1L);
		dumpClassInfo.setGCSize(-1L);

		/* referees */
		dumpClassInfo.setStartReferees(0, (byte) 0);
		
		/* referrers */
		dumpClassInfo.setStartReferrers(0, (byte) 0);

		/* dominated */
		dumpClassInfo.setDominatorID(0);
		dumpClassInfo.setStartDominatedIDs(0, (byte) 0);
		
		dumpClassInfo.setSumGCSizeInstances(-1L);
		dumpClassInfo.setFlags((byte) 0);

	}

	// Writes only these five values and leaves the rest of dumpClassInfo as it is, so call
	// resetValues first on a reused record if the other values must start clean.
	public void setValues(int classID, String className, int instanceCount, long shallowSize, long gcSize)
	{
		dumpClassInfo.setClassID(classID);
		dumpClassInfo.setClassName(className);
		dumpClassInfo.setInstanceCount(instanceCount);
		dumpClassInfo.setShallowSize(shallowSize);
		dumpClassInfo.setGCSize(gcSize);
	}

	public DumpClassInfo getDumpClassInfo()
	{
		return dumpClassInfo;
	}

	public int getClassID()
	{
		return dumpClassInfo.getClassID();
	}

	public void setClassID(int classID)
	{
		dumpClassInfo.setClassID(classID);
	}

	public void setStartInstances(int lowInt, byte highByte)
	{
		startInstancesLow = lowInt;
		startInstancesHigh = highByte;
	}

	public int getStartInstancesLowInt()
	{
		return startInstancesLow;
	}

	public byte getStartInstancesHighByte()
	{
		return startInstancesHigh;
	}

	public void setClassloaderID(int classloaderID)
	{
		dumpClassInfo.setClassloaderID(classloaderID);
	}

	public int getClassloaderID()
	{
		return dumpClassInfo.getClassloaderID();
	}

	public void setFieldsStartPosition(int fieldsStartPosition)
	{
		dumpClassInfo.setFieldsStartPosition(fieldsStartPosition);
	}

	public int getFieldsStartPosition()
	{
		return dumpClassInfo.getFieldsStartPosition();
	}

	public String getClassName()
	{
		return dumpClassInfo.getClassName();
	}

	public void setClassName(String className)
	{
		dumpClassInfo.setClassName(className);
	}

	// Returns the shallow size, not the GC size that getGCSize reads.
	public long getSize()
	{
		return dumpClassInfo.getShallowSize();
	}

	public void setSize(long shallowSize)
	{
		dumpClassInfo.setShallowSize(shallowSize);
	}

	public int getInstanceCount()
	{
		return dumpClassInfo.getInstanceCount();
	}

	public void setInstanceCount(int instanceCount)
	{
		dumpClassInfo.setInstanceCount(instanceCount);
	}

	public String print(boolean simple)
	{
		return dumpClassInfo.print(simple);
	}

	public void incrementInstanceCount()
	{
		dumpClassInfo.incrementInstanceCount();
	}

	public void incrementShallowSize(long objectSize)
	{
		dumpClassInfo.incrementShallowSize(objectSize);
	}

	public void incrementGCSize(long objectGCSize)
	{
		dumpClassInfo.incrementGCSize(objectGCSize);
	}

	public void decrementGCSize(long objectGCSize)
	{
		dumpClassInfo.decrementGCSize(objectGCSize);
	}

	public void setFlags(byte flags)
	{
		dumpClassInfo.setFlags(flags);
	}

	public byte getFlags()
	{
		return dumpClassInfo.getFlags();
	}

	public long getGCSize()
	{
		return dumpClassInfo.getGCSize();
	}

	public void setGCSize(long gcSize)
	{
		dumpClassInfo.setGCSize(gcSize);
	}

	/**
	 * Stores the sum of the size of all instances.
	 */
	public void setSumGCSizeInstances(long sumGCSizeInstances)
	{
		dumpClassInfo.setSumGCSizeInstances(sumGCSizeInstances);
	}

	/**
	 * Returns the sum of the size of all instances.
	 */
	public long getSumGCSizeInstances()
	{
		return dumpClassInfo.getSumGCSizeInstances();
	}

	// Returns the same dumpClassInfo instance, so changes made through the base-record view and
	// through this class are shared.
	@Override
	public DumpRecordInfo getDumpRecordInfo()
	{
		return getDumpClassInfo();
	}
	
	public void setIsInterface(boolean b)
	{
		dumpClassInfo.setIsInterface(b);
	}
	
	public boolean isInterface()
	{
		return dumpClassInfo.isInterface();
	}
}
