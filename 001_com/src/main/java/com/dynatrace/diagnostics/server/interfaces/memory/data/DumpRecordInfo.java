/*
 * Abstract base for dump records. It holds an id; shallow, GC and dynamic sizes; the positions
 * where the record's referrers, referees and dominated IDs start, each kept as a low int and a
 * high byte; the single-reference kinds and field indexes; a dominator ID; a field name and
 * signatures; a loop record; and a reference kind. Subclasses reset and copy these through the
 * protected resetValues and setValues, calling them before handling their own fields. Sizes use -1
 * for unknown, and the increment methods treat a negative size as zero before adding. equals and
 * hashCode rely on the id alone within one runtime class.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy(value = { 
				"com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory",	
				"com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"})
public abstract class DumpRecordInfo implements Cloneable {
	public static final int SIZE_OF_ONE_INSTANCE = 64;
	
	
	
	/********************************
	 * STD
	 *******************************/
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory" })
	protected int id = -1;
	
	// -1 means not yet known; incrementShallowSize starts from 0 when it finds a negative value.
	protected long shallowSize = -1;
	
	// Uses the same -1 convention; decrementGCSize has no floor, so this value can become negative
	// after being known.
	protected long gcSize = -1;

	// Dynamic size as calculated on request; -1 while not calculated.
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"
		, "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory" })
	public long dynamicSize = -1;

	// Excluded for both serialization factories, like dynamicSize and loopRecord, so these values
	// are never serialized by either factory.
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"
		, "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory" })
	private boolean staticReference = false;

	
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory" })
	private boolean referenceFromToClass = false;

	
	// The start-position pairs, the single-reference kinds and field indexes, and the dominator
	// fields are excluded for the client-server factory, so only the memory dump factory writes
	// them.
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	protected int startReferrerLowInt = 0;
	
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	protected byte startReferrerHighByte = 0;
	
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	protected int startRefereeLowInt = 0;
	
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	protected byte startRefereeHighByte = 0;
	
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	protected byte singleReferrerKind = 0;

	// -1 is the unset field index, also restored by resetValues.
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	protected short singleReferrerFieldIdx = -1;

	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	protected byte singleRefereeKind = 0;

	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	protected short singleRefereeFieldIdx = -1;

	// Defaults to 0, unlike id, which defaults to -1.
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	protected int dominatorID = 0;
	
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	protected int startDominatedIDsLowInt = 0;
	
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" })
	protected byte startDominatedIDsHighByte = 0;
	
	// Field name and signatures, like referenceFromToClass and referenceKind, are excluded for the
	// memory dump factory and are carried only by the client-server factory.
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory" })
	private String fieldName = null;

	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory" })
	private String fieldSignature = null;

	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory" })
	private String genericSignature = null;
	
	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory"
		, "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory" })
	private DumpRecordInfo loopRecord = null;

	@ExcludeFromSerializer(value = { "com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory" })
	private byte referenceKind = 0;

	
	public DumpRecordInfo() {
	}
	
	
	// Restores the declaration defaults for each field assigned here; subclass overrides call this
	// first.
	protected void resetValues() {
		this.id = -1;
		this.shallowSize = -1;
		this.gcSize = -1;
		this.dynamicSize = -1;
		this.staticReference = false;
		this.dominatorID = 0;
		this.startDominatedIDsLowInt = 0;
		this.startDominatedIDsHighByte = 0;
		this.startRefereeLowInt = 0;
		this.startRefereeHighByte = 0;
		this.startReferrerLowInt = 0;
		this.startReferrerHighByte = 0;
		this.singleRefereeFieldIdx = -1;
		this.singleReferrerFieldIdx = -1;
		this.singleRefereeKind = 0;
		this.singleReferrerKind = 0;
		this.fieldName = null;
		this.fieldSignature = null;
		this.genericSignature = null;
		this.loopRecord = null;
		this.referenceKind = 0;
	}
		
	// Prints only the high bytes and the single-reference kinds, one per line between blank lines;
	// DumpObjectInfo replaces this with a name@id form.
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("\n");
		sb.append("StartReferrerHighByte: ").append(startReferrerHighByte).append("\n");
		sb.append("StartRefereeHighByte: ").append(startRefereeHighByte).append("\n");
		sb.append("StartDominatedIDsHighByte: ").append(startDominatedIDsHighByte).append("\n");
		sb.append("SingleRefereeKind: ").append(singleRefereeKind).append("\n");
		sb.append("SingleReferrerKind: ").append(singleReferrerKind).append("\n");
		sb.append("\n");
		return (sb.toString());
	}
	
	// Plain field assignment, so the Strings and loopRecord are shared with source rather than
	// copied.
	protected void setValues(DumpRecordInfo source) {
		this.id = source.id;
		this.shallowSize = source.shallowSize;
		this.gcSize = source.gcSize;
		this.dynamicSize = source.dynamicSize;
		this.staticReference = source.staticReference;
		this.referenceFromToClass = source.referenceFromToClass;
		this.startReferrerLowInt = source.startReferrerLowInt;
		this.startReferrerHighByte = source.startReferrerHighByte;
		this.startRefereeLowInt = source.startRefereeLowInt;
		this.startRefereeHighByte = source.startRefereeHighByte;
		this.singleRefereeFieldIdx = source.singleRefereeFieldIdx;
		this.singleReferrerFieldIdx = source.singleReferrerFieldIdx;
		this.singleRefereeKind = source.singleRefereeKind;
		this.singleReferrerKind = source.singleReferrerKind;
		this.dominatorID = source.dominatorID;
		this.startDominatedIDsLowInt = source.startDominatedIDsLowInt;
		this.startDominatedIDsHighByte = source.startDominatedIDsHighByte;
		this.fieldName = source.fieldName;
		this.fieldSignature = source.fieldSignature;
		this.genericSignature = source.genericSignature;
		this.loopRecord = source.loopRecord;
		this.referenceKind = source.referenceKind;
	}

	
	/******************************************************
	 * Startreferees ... *
	 *******************************************************/

	public final void setStartReferees(int startInt, byte startByte) {
		this.startRefereeLowInt = startInt;
		this.startRefereeHighByte = startByte;
	}

	public final int getStartRefereesLowInt() {
		return startRefereeLowInt;
	}

	public final byte getStartRefereesHighByte() {
		return startRefereeHighByte;
	}

	
	/******************************************************
	 * Startreferrers ... *
	 *******************************************************/

	public final void setStartReferrers(int startInt, byte startByte) {
		this.startReferrerLowInt = startInt;
		this.startReferrerHighByte = startByte;
	}

	public final int getStartReferrersLowInt() {
		return startReferrerLowInt;
	}

	public final byte getStartReferrersHighByte() {
		return startReferrerHighByte;
	}

	// Final, so subclasses expose the id under other names, such as getObjectID, instead of
	// overriding this.
	public final int getId() {
		return id;
	}

	public final void setId(final int id) {
		this.id = id;
	}

	public final long getShallowSize() {
		return shallowSize;
	}

	public final void setShallowSize(final long shallowSize) {
		this.shallowSize = shallowSize;
	}
	
	// A negative add replaces the size instead of subtracting, so incrementShallowSize(-1) marks
	// the size unknown again. Otherwise an unknown -1 size first becomes 0, so -1 plus 24 gives
	// 24, not 23.
	public void incrementShallowSize(long add) {
		if (add < 0) {
			setShallowSize(add);
			return;
		}
		if (this.shallowSize < 0) {
			this.shallowSize = 0;
		}
		this.shallowSize += add;
	}
	
	// Unlike incrementShallowSize, a negative add is simply added once the size is known; an
	// unknown size first becomes 0, so -1 plus 100 gives 100.
	public void incrementGCSize(long add) {
		if (this.gcSize < 0) {
			this.gcSize = 0;
		}
		this.gcSize += add;
	}

	// Subtracts with no floor: 50 minus 80 leaves -30, which the next incrementGCSize treats as
	// unknown and resets to 0 before adding.
	public void decrementGCSize(long sub) {
		this.gcSize -= sub;
	}

	@Override
	public int hashCode() {
		return id;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null) {
			return false;
		}
		if (getClass() != o.getClass()) {
			return false;
		}
		final DumpRecordInfo other = (DumpRecordInfo) o;
		return this.id == other.id;
	}
	
	
	// Base records have no class name; DumpObjectInfo overrides this with its stored name.
	public String getClassName() {
		return null;
	}
	
	public boolean isReferenceFromToClass() {
		return referenceFromToClass;
	}
	public void setIsReferenceFromToClass(boolean set) {
		referenceFromToClass = set;
	}
	
	// The record is stored by reference and shared by setValues and clone, never copied.
	public void setLoopRecord(DumpRecordInfo record) {
		this.loopRecord = record;
	}
	
	public DumpRecordInfo getLoopRecord() {
		return loopRecord;
	}


	public final long getDynamicSize() {
		return dynamicSize;
	}

	public final void setDynamicSize(long dynamicSize) {
		this.dynamicSize = dynamicSize;
	}

	public final boolean isStaticReference() {
		return staticReference;
	}

	public final void setStaticReference(boolean staticReference) {
		this.staticReference = staticReference;
	}

	public final long getGCSize() {
		return gcSize;
	}

	/**
	 * @param gcSize the gcSize to set
	 */
	public final void setGCSize(long gcSize) {
		this.gcSize = gcSize;
	}


	/**
	 * @return the singleReferrerKind
	 */
	public final byte getSingleReferrerKind() {
		return singleReferrerKind;
	}


	/**
	 * @param singleReferrerKind the singleReferrerKind to set
	 */
	public final void setSingleReferrerKind(byte singleReferrerKind) {
		this.singleReferrerKind = singleReferrerKind;
	}


	/**
	 * @return the singleReferrerFieldIdx
	 */
	public final short getSingleReferrerFieldIdx() {
		return singleReferrerFieldIdx;
	}


	/**
	 * @param singleReferrerFieldIdx the singleReferrerFieldIdx to set
	 */
	public final void setSingleReferrerFieldIdx(short singleReferrerFieldIdx) {
		this.singleReferrerFieldIdx = singleReferrerFieldIdx;
	}


	/**
	 * @return the singleRefereeKind
	 */
	public final byte getSingleRefereeKind() {
		return singleRefereeKind;
	}


	/**
	 * @param singleRefereeKind the singleRefereeKind to set
	 */
	public final void setSingleRefereeKind(byte singleRefereeKind) {
		this.singleRefereeKind = singleRefereeKind;
	}


	/**
	 * @return the singleRefereeFieldIdx
	 */
	public final short getSingleRefereeFieldIdx() {
		return singleRefereeFieldIdx;
	}


	/**
	 * @param singleRefereeFieldIdx the singleRefereeFieldIdx to set
	 */
	public final void setSingleRefereeFieldIdx(short singleRefereeFieldIdx) {
		this.singleRefereeFieldIdx = singleRefereeFieldIdx;
	}

	public final int getDominatorID() {
		return dominatorID;
	}

	public final void setDominatorID(int dominatorID) {
		this.dominatorID = dominatorID;
	}


	public final int getStartDominatedIDsLowInt() {
		return startDominatedIDsLowInt;
	}


	public final byte getStartDominatedIDsHighByte() {
		return startDominatedIDsHighByte;
	}


	// Uses the same low-int and high-byte pairing as the referrer and referee starts.
	public final void setStartDominatedIDs(int startDimatedIDsLowInt, byte startDominatedIDsHighByte) {
		this.startDominatedIDsLowInt = startDimatedIDsLowInt;
		this.startDominatedIDsHighByte = startDominatedIDsHighByte;
	}


	/**
	 * @return the fieldName
	 */
	public final String getFieldName() {
		return fieldName;
	}


	/**
	 * @param fieldName the fieldName to set
	 */
	public final void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}


	/**
	 * @return the fieldSignature
	 */
	public final String getFieldSignature() {
		return fieldSignature;
	}


	/**
	 * @param fieldSignature the fieldSignature to set
	 */
	public final void setFieldSignature(String fieldSignature) {
		this.fieldSignature = fieldSignature;
	}


	/**
	 * @return the genericSignature
	 */
	public final String getGenericSignature() {
		return genericSignature;
	}


	/**
	 * @param genericSignature the genericSignature to set
	 */
	public final void setGenericSignature(String genericSignature) {
		this.genericSignature = genericSignature;
	}


	// A separate field from the single referrer and referee kinds; resetValues returns it to 0.
	public final void setReferenceKind(byte refKind) {
		this.referenceKind = refKind;
	}

	public final byte getReferenceKind() {
		return this.referenceKind;
	}
}
