/*
 * Holds the index entry for one class or object entry of a memory dump: its element type, offset
 * and the start positions of its object, referrer and referee lists. It also keeps in-memory state
 * that the serialization factory skips: cache slot, id, fixup kind and three temporary lists. The
 * id alone decides equality and hash. clearFields resets everything except the id and the cache
 * slot, so a record can be reset in place without losing its identity or cache position. The
 * temporary lists are created lazily by their getters, and getLinkedListEntryLoad sums only those
 * already created.
 */
package com.dynatrace.diagnostics.server.interfaces.dump.data;

import com.dynatrace.diagnostics.util.modern.FileReference;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * This class stores an index for a particular class or object entry of a memory
 * dump. It includes the offset of the record and the start positions of its
 * object, referrer and referee lists.
 */
@SerializedBy("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
public class MemoryDumpFileIndexRecord {

	/**
	 * Marks a record as not cached: cacheIndex starts at this value, isCached compares against it
	 * and setUncached restores it.
	 */
	private static final int UNSET_VALUE = -1;

	@SerializedBy("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
	public static enum ElementType {
		Unknown, // 0
		Class, // 1
		Object, // 2
		WeakRef; // 3

		/**
		 * Maps a stored ordinal back to a constant by its position in values(), so 0 gives Unknown
		 * and 3 gives WeakRef. Reordering or inserting constants changes what existing bytes
		 * decode to. A negative byte, or one of 4 or more, throws IndexOutOfBoundsException.
		 */
		public static ElementType fromOrd(byte ord) {
			if (ord < 0 || ord >= values().length) {
				throw new IndexOutOfBoundsException("Invalid ordinal");
			}

			return values()[ord];
		}
	}

	/**
	 * Not serialized; fixupType starts at No, clearFields sets it back to No, and otherwise only
	 * setFixupType changes it.
	 */
	public static enum FixupType {
		No,
		MainData,
		ObjectList,
		ReferrerList,
		RefereeList;
	}

	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
	private int cacheIndex = -1;

	/**
	 * The sole basis of equals and hashCode. It is not serialized, and clearFields leaves it
	 * untouched.
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
	private int indexId = 0;
	private ElementType elementType;
	private int offset;

	/**
	 * Stored as plain ints; the FileReference overloads of the setters reduce their argument with
	 * asInt before storing it.
	 */
	private int objectListStart = 0;
	private int referrerListStart = 0;
	private int refereeListStart = 0;

	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
	private FixupType fixupType = FixupType.No;

	/**
	 * temporary lists, created on first access
	 */
	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
	private List<MemoryDumpFileBasedLinkedListEntry> objectList = null;

	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
	private List<MemoryDumpFileBasedLinkedListEntry> referrerList = null;

	@ExcludeFromSerializer("com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.MemoryDumpSerializationFactory")
	private List<MemoryDumpFileBasedLinkedListEntry> refereeList = null;

	/**
	 * Gives id 0, so all records built this way are equal to each other until setIndexId assigns a
	 * different id.
	 */
	public MemoryDumpFileIndexRecord() {
		this(0);
	}

	/**
	 * Constructor. The main items of this class are initialized.
	 */
	public MemoryDumpFileIndexRecord(int indexId) {
		clearFields();
		this.indexId = indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	/**
	 * Clears type, offset, list starts, fixup kind and temporary lists but keeps indexId and
	 * cacheIndex. The record therefore still equals records with the same id and still counts as
	 * cached if it was.
	 */
	public void reset() {
		clearFields();
	}

	private void clearFields() {
		elementType = ElementType.Unknown;
		offset = 0;
		objectListStart = 0;
		referrerListStart = 0;
		refereeListStart = 0;

		fixupType = FixupType.No;

		objectList = null;
		referrerList = null;
		refereeList = null;
	}

	public FixupType getFixupType() {
		return fixupType;
	}

	public void setFixupType(FixupType fixupType) {
		this.fixupType = fixupType;
	}

	public ElementType getElementType() {
		return elementType;
	}

	public void setElementType(ElementType elementType) {
		this.elementType = elementType;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(FileReference offsetRef) {
		setOffset(offsetRef.asInt());
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getObjectListStart() {
		return objectListStart;
	}

	public void setObjectListStart(FileReference objectListStart) {
		setObjectListStart(objectListStart.asInt());
	}

	public void setObjectListStart(int objectListStart) {
		this.objectListStart = objectListStart;
	}

	public int getReferrerListStart() {
		return referrerListStart;
	}

	public void setReferrerListStart(FileReference referrerListStart) {
		setReferrerListStart(referrerListStart.asInt());
	}

	public void setReferrerListStart(int referrerListStart) {
		this.referrerListStart = referrerListStart;
	}

	public int getRefereeListStart() {
		return refereeListStart;
	}

	public void setRefereeListStart(FileReference refereeListStart) {
		setRefereeListStart(refereeListStart.asInt());
	}

	public void setRefereeListStart(int refereeListStart) {
		this.refereeListStart = refereeListStart;
	}

	/**
	 * The argument is ignored: the compiler picks the overload from the argument's static type,
	 * and that alone decides the type, Class here and Object in the next method.
	 */
	public void setElementType(MemoryDumpClassRecord classRecord) {
		elementType = ElementType.Class;
	}

	public void setElementType(MemoryDumpObjectRecord objectRecord) {
		elementType = ElementType.Object;
	}

	/**
	 * Creates the list on the first call with initial capacity 2 and returns that same instance
	 * afterwards, so callers add entries through the returned list; reset drops it.
	 */
	public List<MemoryDumpFileBasedLinkedListEntry> getObjectList() {
		if (null == objectList) {
			objectList = new ArrayList<MemoryDumpFileBasedLinkedListEntry>(2);
		}
		return objectList;
	}

	public List<MemoryDumpFileBasedLinkedListEntry> getReferrerList() {
		if (null == referrerList) {
			referrerList = new ArrayList<MemoryDumpFileBasedLinkedListEntry>(2);
		}
		return referrerList;
	}

	public List<MemoryDumpFileBasedLinkedListEntry> getRefereeList() {
		if (null == refereeList) {
			refereeList = new ArrayList<MemoryDumpFileBasedLinkedListEntry>(2);
		}
		return refereeList;
	}

	/**
	 * Reads the fields directly, not through the getters, so counting never creates empty lists. A
	 * list not yet created adds 0, so a fresh record returns 0.
	 */
	public int getLinkedListEntryLoad() {
		int load = 0;
		if (null != objectList) {
			load += objectList.size();
		}
		if (null != referrerList) {
			load += referrerList.size();
		}
		if (null != refereeList) {
			load += refereeList.size();
		}
		return load;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("ElementType: ").append(elementType).append(", ");
		sb.append("CacheIndex: ").append(cacheIndex).append(", ");
		sb.append("ID: ").append(indexId).append(", ");
		sb.append("Offset: ").append(offset).append(", ");

		sb.append("ObjectList: ");
		sb.append("start=").append(objectListStart).append(", ");
		sb.append("ReferrerList: ");
		sb.append("start=").append(referrerListStart).append(", ");

		sb.append("RefereeList: ");
		sb.append("start=").append(refereeListStart).append(", ");

		sb.append("TempObjectList: size=").append(objectList != null ? objectList.size() : "null").append(", ");
		sb.append("TempReferrerList: size=").append(referrerList != null ? referrerList.size() : "null").append(", ");
		sb.append("TempRefereeList: size=").append(refereeList != null ? refereeList.size() : "null");

		return sb.toString();
	}

	/**
	 * Equality and hash use only indexId, so two records with the same id are equal whatever their
	 * offsets or lists. Changing the id with setIndexId while the record sits in a hash-based
	 * collection leaves it filed under its old hash.
	 */
	@Override
	public int hashCode() {
		return indexId;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MemoryDumpFileIndexRecord))
			return false;

		return ((MemoryDumpFileIndexRecord) o).indexId == indexId;
	}

	public int getIndexId() {
		return indexId;
	}

	public int getCacheIndex() {
		return cacheIndex;
	}

	public void setCacheIndex(int cacheIndex) {
		this.cacheIndex = cacheIndex;
	}

	/**
	 * True for any cache index other than -1, including other negative values.
	 */
	public boolean isCached() {
		return cacheIndex != UNSET_VALUE;
	}

	public void setUncached() {
		this.cacheIndex = UNSET_VALUE;
	}
}
