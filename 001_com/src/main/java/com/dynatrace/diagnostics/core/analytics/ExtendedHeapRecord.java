/*
 * Mutable holder for one entry of an object graph: a record type, class and object ids, a size, a
 * root kind, a class name and a list of records it references. Numeric fields start at -1 and the
 * type starts at unknown until a setter fills them.
 */
package com.dynatrace.diagnostics.core.analytics;

import java.util.ArrayList;

public class ExtendedHeapRecord {
	public static enum RecordType {
		unknown,
		clazz,
		object,
		array,
		primitivearray
	}

	private RecordType type = RecordType.unknown;
	private long classid = -1;
	private long objectid = -1;
	private int size = -1;
	private int rootkind = -1;
	private String classname = null;
	/**
	 * Starts empty with zero capacity; getRef hands out this same list, so callers add references
	 * to it directly, while setRef replaces the whole list.
	 */
	private ArrayList<ExtendedHeapRecord> ref = new ArrayList<ExtendedHeapRecord>(0);
	
	public long getClassid() {
		return classid;
	}
	public void setClassid(long cid) {
		this.classid = cid;
	}
	public String getClassName() {
		return this.classname;
	}
	public void setClassName(String cn) {
		this.classname = cn;
	}
	public long getObjectid() {
		return objectid;
	}
	public void setObjectid(long oid) {
		this.objectid = oid;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public RecordType getType() {
		return type;
	}
	public void setType(RecordType type) {
		this.type = type;
	}
	public ArrayList<ExtendedHeapRecord> getRef() {
		return ref;
	}
	public void setRef(ArrayList<ExtendedHeapRecord> ref) {
		this.ref = ref;
	}
	public int getRootKind() {
		return rootkind;
	}
	public void setRootKind(int rk) {
		this.rootkind = rk;
	};	
}
