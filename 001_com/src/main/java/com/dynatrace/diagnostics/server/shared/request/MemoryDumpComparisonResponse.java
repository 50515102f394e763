/*
 * Dump comparison reply holding dump id records and class comparison infos in two lists. Both
 * lists start empty, so the getters return an empty list until filled. Each setter ignores a null
 * argument and keeps the current list.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpComparisonResponse extends ResourceDumpResponse
{
	/**
	 * Protected, so subclasses can reach this list directly.
	 */
	protected List<DumpMainIdRecord> dumpMainIdRecords = new ArrayList<DumpMainIdRecord>(0);
	private List<DumpClassCompareInfo> dumpClassCompareInfos = new ArrayList<DumpClassCompareInfo>(0);
	
	public MemoryDumpComparisonResponse(int dumpId)
	{
		super(dumpId);
	}
	
	public void setDumpClassCompareInfos(List<DumpClassCompareInfo> dumpClassCompareInfos){
		if(dumpClassCompareInfos == null)
		{
			return;
		}
		
		this.dumpClassCompareInfos = dumpClassCompareInfos;
	}

	public List<DumpClassCompareInfo> getDumpClassCompareInfos(){
		return this.dumpClassCompareInfos;
	}
	
	public void setDumpMainIdRecords(List<DumpMainIdRecord> dumpMainIdRecords){
		if(dumpMainIdRecords == null)
		{
			return;
		}
		
		this.dumpMainIdRecords = dumpMainIdRecords;
	}
	
	/**
	 * Appends to whichever list is current. After setDumpMainIdRecords that is the caller's own
	 * list, so an unmodifiable list passed in makes this throw.
	 */
	public void addDumpMainIdRecord(DumpMainIdRecord dumpMainIdRecord)
	{
		this.dumpMainIdRecords.add(dumpMainIdRecord);
	}
	
	public List<DumpMainIdRecord> getDumpMainIdRecords(){
		return this.dumpMainIdRecords;
	}
	
	/**
	 * Empties both lists in place. If they came from the setters, the caller's lists are emptied
	 * too.
	 */
	public void clear(){
		this.dumpMainIdRecords.clear();
		this.dumpClassCompareInfos.clear();
	}

}
