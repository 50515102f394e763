/*
 * Holds one heap object from a memory dump: the base record's ids, sizes and reference and
 * dominator start positions, plus a class ID, an optional class name, a string value, a GC-size
 * percentage and a byte of type flags. A record is filled in one of three ways: field by field, by
 * copying another record through setValues, or in one call from a cache record through
 * applyValuesFromHighLevelCacheObject. resetValues returns it to its defaults so that one instance
 * can be reused. The flag accessors share the single flags byte, each reading or writing one bit,
 * and getInstanceName and toString build display names from the class name or ID and the object
 * ID.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.server.interfaces.memory.io.HighLevelCacheObjectRecord;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy(value={
		"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory",
		"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public class DumpObjectInfo extends DumpRecordInfo {

	public static final int SIZE_OF_ONE_INSTANCE = 80;

	// Used by getInstanceName in place of a null class name.
	private static final String unknownClassName = "UnknownClass";

	// -1 until a class is assigned; toString prints this number whenever no class name is set.
	public int classID = -1;
	
	// Class name, string value and GC percentage are marked excluded for the memory dump
	// serialization factory, so only the client-server factory carries them, and
	// applyValuesFromHighLevelCacheObject does not fill them.
	@ExcludeFromSerializer(value={"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	protected String className = null;
	
	@ExcludeFromSerializer(value={"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	private String stringValue = null;
	
	@ExcludeFromSerializer(value={"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory"})
	private byte percentageOfGCSize = -1;

	// Each flag is one bit of the flags byte, so flags combine freely: an array that is also
	// unreachable has flags 1 | 8 = 9.
	public static final byte FLAG_UNREACHABLE = 8; // |== bit pos 3 == 8

	public static final byte FLAG_MAP = 16; // |== bit pos 4 == 16

	public static final byte FLAG_COLLECTION = 32; // |== bit pos 5 == 32

	public static final byte FLAG_IS_VIRTUAL_RECORD = 64; // |== bit pos 6 == 64
	
	public static final byte FLAG_ARRAY = 1; // |== bit pos 0 == 1

	protected byte flags = 0;

	public DumpObjectInfo() {
	}
	
	@Override
	public void resetValues() {
		super.resetValues();
		this.classID = -1;
		this.className = null;
		this.flags = 0;
		this.stringValue = null;
		this.percentageOfGCSize = -1;
	}

	// Copies by plain assignment, so the String fields are shared with source; this overloads
	// rather than overrides the base version, whose parameter type is DumpRecordInfo.
	public void setValues(DumpObjectInfo source) {
		super.setValues(source);
		this.classID = source.classID;
		this.className = source.className;
		this.flags = source.flags;
		this.stringValue = source.stringValue;
		this.percentageOfGCSize = source.percentageOfGCSize;
	}
	
	// Copies the cache object's fields in one pass; class name, string value and GC percentage
	// keep whatever values they had, so a reused record keeps the old ones unless it is reset
	// first or they are set afterwards.
	public final void applyValuesFromHighLevelCacheObject(HighLevelCacheObjectRecord object) {
		this.setId(object.objectId);
		this.classID = object.classId;
		this.setShallowSize(object.shallowSize);
		this.setGCSize(object.gcSize);
		this.flags = object.flags;
		// Each start position arrives as a low int plus a high byte and is stored as that pair,
		// without being combined.
		this.setStartReferrers(object.startReferrersLowInt, object.startReferrersHighByte);
		this.setStartReferees(object.startRefereesLowInt, object.startRefereesHighByte);
		this.setSingleReferrerKind(object.singleReferrerKind);
		this.setSingleRefereeKind(object.singleRefereeKind);
		this.setSingleReferrerFieldIdx(object.singleReferrerFieldIdx);
		this.setSingleRefereeFieldIdx(object.singleRefereeFieldIdx);
		this.setDominatorID(object.dominatorId);
		this.setStartDominatedIDs(object.startDominatedIdsLowInt, object.startDominatedIdsHighByte);
	}

	public byte getPercentageOfGCSize() {
		return percentageOfGCSize;
	}
	public void setPercentageOfGCSize(byte percentageOfGCSize) {
		this.percentageOfGCSize = percentageOfGCSize;
	}
	
	public String getStringValue() {
		return stringValue;
	}
	public void setStringValue(String value) {
		this.stringValue = value;
	}
	
	// Another name for the base id.
	public int getObjectID() {
		return super.getId();
	}

	public void setObjectID(int objectID) {
		super.setId(objectID);
	}

	public int getClassID() {
		return classID;
	}

	public void setClassID(int classID) {
		this.classID = classID;
	}

	// With incKind the result is a multi-line block headed by toString(); otherwise it is one
	// comma-separated line starting like "ObjectID: 42, ".
	public String print(boolean incKind) {
		StringBuilder sb = new StringBuilder();
		if (incKind) {
			sb.append("\nMemoryDumpObjectRecord: ").append(this.toString());
			sb.append("\nObjectID:    ").append(getId());
			sb.append("\nCassID:      ").append(getClassID());
			sb.append("\nShallowSize: ").append(getShallowSize());
			sb.append("\nGCSize:      ").append(getGCSize());
			sb.append("\n");
		} else {
			sb.append("ObjectID: ").append(getId());
			sb.append(", CassID: ").append(getClassID());
			sb.append(", ShallowSize: ").append(getShallowSize());
			sb.append(", GCSize: ").append(getGCSize());
		}
		return sb.toString();
	}

	/**
	 * this method returns the name of the associated class to this object.<br>
	 * may be<br>
	 * null if not set
	 * @return
	 */
	@Override
	public String getClassName() {
		return className;
	}
	
	public void setClassName(String className) {
		this.className = className;
	}
	
	// A null class name becomes "UnknownClass", and "@" plus the object ID is appended only for
	// non-virtual records: a null name with ID 42 gives "UnknownClass@42", or just "UnknownClass"
	// when the virtual flag is set.
	public static String getInstanceName(DumpObjectInfo o) {
		String cn = o.getClassName();
		if (cn == null) {
			cn = unknownClassName;
		}
		StringBuilder sb = (new StringBuilder(cn));
		if (!o.isVirtualRecord()) {
			sb.append("@").append(o.getObjectID());
		}
		return sb.toString();
	}
	
	
	//*********************************************************************************************
	// flags
	public byte getFlags() {
		return flags;
	}
	public void setFlags(byte flags) {
		this.flags = flags;
	}
	
	// Sets or clears only the mask bits: from flags 17 (array and map), setFlag(FLAG_MAP, false)
	// gives 17 & ~16 = 1. The compound assignments narrow the int result back to byte.
	private void setFlag(byte mask, boolean set) {
		if (set) {
			flags |= mask;
		} else {
			flags &= ~mask;
		}
	}
	// True if any bit of mask is set in flags.
	private boolean hasFlag(byte mask) {
		return ((flags & mask) != 0);
	}

	public void setMap(boolean set) {
		setFlag(FLAG_MAP, set);
	}
	public boolean isMap() {
		return hasFlag(FLAG_MAP);
	}
	
	public void setCollection(boolean set) {
		setFlag(FLAG_COLLECTION, set);
	}
	public boolean isCollection() {
		return hasFlag(FLAG_COLLECTION);
	}

	public void setArray(boolean set) {
		setFlag(FLAG_ARRAY, set);
	}
	public boolean isArray() {
		return hasFlag(FLAG_ARRAY);
	}
	
	public void setIsVirtualRecord(boolean set) {
		setFlag(FLAG_IS_VIRTUAL_RECORD, set);
	}
	/**
	 * A virtual record's instance name is shown without an object ID.
	 * 
	 * @return
	 */
	public boolean isVirtualRecord() {
		return hasFlag(FLAG_IS_VIRTUAL_RECORD);
	}
	
	public void setIsUnreachable(boolean set) {
		setFlag(FLAG_UNREACHABLE, set);
	}
	public boolean isUnreachable() {
		return hasFlag(FLAG_UNREACHABLE);
	}

	@Override
	public DumpObjectInfo clone() {
		try {
			// Object.clone makes a shallow copy, so the Strings and the base loop record are
			// shared with the original.
			return (DumpObjectInfo) super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return null;		// this should never happen
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Falls back to the class ID, so a record with no name, class 7 and object 42 prints as
		// "7@42".
		if (className != null) {
			sb.append(className);
		} else {
			sb.append(getClassID());
		}
		sb.append("@").append(getObjectID());
		return sb.toString();
	}
}
