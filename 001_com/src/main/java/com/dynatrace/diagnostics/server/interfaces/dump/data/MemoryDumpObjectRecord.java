package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * A simple data-class for storing the information of an object.
 */
@SerializedBy("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
public class MemoryDumpObjectRecord extends MemoryDumpBaseRecord {

	/**
	 * The real dump object info record
	 */
	public DumpObjectInfo dumpObjectInfo = new DumpObjectInfo();

    /**
     * Constructor.
     * 
     * @param elementType
     *        the element type.
     */
    public MemoryDumpObjectRecord(MemoryDumpFileIndexRecord.ElementType elementType) {
        // Leaves dumpObjectInfo as freshly constructed. Unlike the no-arg constructor, this one
        // does not call resetValues.
        super(elementType);
    }

    /**
     * Constructor. All members are initialized.
     */
    public MemoryDumpObjectRecord() {
        super(MemoryDumpFileIndexRecord.ElementType.Object);
        // This runs after the field initializer, so it resets the new DumpObjectInfo instance.
        resetDumpInfo();
    }

	/**
	 * Constructor. Sets the objectID and the id of its class record, and set the shallow size of the record.
	 * 
	 * @param objectID
	 *        the object ID
	 * @param classID
	 *        the class ID
	 * @param shallowSize
	 *        the shallow size
	 */
	public MemoryDumpObjectRecord(int objectID, int classID, long shallowSize) {
		// Only id, class and shallow size are set here. All other info fields keep the values of a
		// new DumpObjectInfo.
		super(MemoryDumpFileIndexRecord.ElementType.Object);
		dumpObjectInfo.setObjectID(objectID);
		dumpObjectInfo.setClassID(classID);
		dumpObjectInfo.setShallowSize(shallowSize);
	}

    private void resetDumpInfo() {
        dumpObjectInfo.resetValues();
    }

    public void resetValues() {
        resetDumpInfo();
    }

    public DumpObjectInfo getDumpObjectInfo() {
        return dumpObjectInfo;
    }

	public int getObjectID() {
		return dumpObjectInfo.getObjectID();
	}

	public void setObjectID(int objectID) {
		dumpObjectInfo.setObjectID(objectID);
	}

	public int getClassID() {
		return dumpObjectInfo.getClassID();
	}

	public void setClassID(int classID) {
		dumpObjectInfo.setClassID(classID);
	}

    public long getShallowSize() {
        return dumpObjectInfo.getShallowSize();
    }
	 
	public void setShallowSize(long size)	{
		dumpObjectInfo.setShallowSize(size);
	}

    public long getGCSize() {
        return dumpObjectInfo.getGCSize();
    }

    public void setGCSize(long size) {
		dumpObjectInfo.setGCSize(size);
	}

    public byte getFlags() {
        return dumpObjectInfo.getFlags();
    }

    public void setFlags(byte flags) {
        dumpObjectInfo.setFlags(flags);
    }

	public void setIsNonReachableObject( boolean flag ) {
		dumpObjectInfo.setIsUnreachable(flag);
	}
	
	public String print( boolean printIt )	{
		return dumpObjectInfo.print(printIt);
	}

    @Override
    public DumpRecordInfo getDumpRecordInfo() {
        // Returns the live instance that every getter and setter here delegates to.
        return getDumpObjectInfo();
    }

    /**
     * Replaces the delegate. Later getters and setters act on the new instance, and references
     * obtained earlier no longer follow this record.
     */
    public void setDumpObjectInfo(DumpObjectInfo dumpObjectInfo) {
        this.dumpObjectInfo = dumpObjectInfo;
    }

}
