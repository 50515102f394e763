/*
 * Groups the class and object infos produced for one dump, keyed by its DumpMainIdRecord. Records
 * are kept in one mixed list in insertion order. The typed getters filter that list by instanceof
 * into fresh lists, while getDumpRecords hands out the live list, so changes made through it show
 * up here.
 */
package com.dynatrace.diagnostics.server.interfaces.memory.data;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpSizeRequestResponseRecord {
	DumpMainIdRecord dumpMainIdRecord;
	List<DumpRecordInfo> records = new ArrayList<DumpRecordInfo>(0);
	
	public MemoryDumpSizeRequestResponseRecord(DumpMainIdRecord dumpMainIdRecord) {
		this.dumpMainIdRecord = dumpMainIdRecord;
	}
	
	public void addDumpRecords(List<DumpRecordInfo> newRecords) {
		this.records.addAll(newRecords);
	}
	
	public void addDumpRecord(DumpRecordInfo newRecord) {
		this.records.add(newRecord);
	}	
	
	public List<DumpRecordInfo> getDumpRecords() {
		return records;
	}
	
	/**
	 * Builds a new list on each call; objects of other DumpRecordInfo subtypes are skipped.
	 */
	public List<DumpClassInfo> getDumpClassInfos() {
		List<DumpClassInfo> ret = new ArrayList<DumpClassInfo>();
		for(DumpRecordInfo cur : records) {
			if(cur instanceof DumpClassInfo) {
				ret.add((DumpClassInfo)cur);
			}
		}
		
		return ret;
	}

	public List<DumpObjectInfo> getDumpObjectInfos() {
		List<DumpObjectInfo> ret = new ArrayList<DumpObjectInfo>();
		for(DumpRecordInfo cur : records) {
			if(cur instanceof DumpObjectInfo) {
				ret.add((DumpObjectInfo)cur);
			}
		}
		
		return ret;
	}	
	
	/**
	 * Empties the shared list, which callers holding the getDumpRecords result also see.
	 */
	public void clearDumpRecords() {
		records.clear();
	}
	
	public DumpMainIdRecord getDumpMainIdRecord() {
		return dumpMainIdRecord;
	}
}
