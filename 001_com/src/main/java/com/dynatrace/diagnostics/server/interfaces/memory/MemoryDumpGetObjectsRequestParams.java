/*
 * Request for the objects of one memory dump, optionally narrowed to one class or widened to all
 * records, with a cursor and a local sort comparator. All fields are plain values set through
 * setters; only the comparator is left out of the client-server serialization.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.util.serializer.ExcludeFromSerializer;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Comparator;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpGetObjectsRequestParams {
	// id of the memory dump for which we want to request the objects
	private DumpMainIdRecord dumpMainIdRecord;
	// (optional) id of the class for which the objects are being requested
	private DumpClassInfo dumpClassInfo;
	// boolean telling if all records of that dump should be returned
	private boolean allRecords = false;

	/**
	 * Null until set through setReordsCursor, the setter for this field.
	 */
	private MemoryDumpRecordsCursor recordsCursor = null;
	
	/**
	 * Not serialized, so after transfer the receiving side sees null here whatever the sender set.
	 */
	@ExcludeFromSerializer( value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory" )
	private Comparator<DumpObjectInfo> comparator = null;
	
	
	public Comparator<DumpObjectInfo> getComparator() {
		return comparator;
	}

	public void setComparator(Comparator<DumpObjectInfo> comparator) {
		this.comparator = comparator;
	}

	public MemoryDumpRecordsCursor getRecordsCursor() {
		return recordsCursor;
	}

	public void setReordsCursor(MemoryDumpRecordsCursor recordsCursor) {
		this.recordsCursor = recordsCursor;
	}
	
	public DumpClassInfo getDumpClassInfo() {
		return dumpClassInfo;
	}

	public void setDumpClassInfo(DumpClassInfo dumpClassInfo) {
		this.dumpClassInfo = dumpClassInfo;
	}
	
	public DumpMainIdRecord getDumpMainIdRecord() {
		return dumpMainIdRecord;
	}

	/**
	 * Setter for dumpMainIdRecord, paired with getDumpMainIdRecord despite the different spelling.
	 */
	public void setDumpMainidRecord(DumpMainIdRecord dumpMainIdRecord) {
		this.dumpMainIdRecord = dumpMainIdRecord;
	}
	
	public boolean isAllRecords() {
		return allRecords;
	}

	public void setAllRecords(boolean allRecords) {
		this.allRecords = allRecords;
	}
}
