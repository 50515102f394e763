/*
 * Reply to a class comparison. resultData maps an integer to a second map that goes from each dump
 * and class id record to its class info. The reply also holds a list of dump id records and the
 * compared class id.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import java.util.List;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Map;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpClassComparisonResponse extends  MemoryDumpContentResponse
{

	private Map<Integer, Map<DumpClassCompareInfo.InternalDumpIdClassIdRecord, DumpClassInfo>> resultData;
	
	public MemoryDumpClassComparisonResponse(int dumpId)
	{
		super(dumpId);
	}
	
	/**
	 * Stores the map as passed. It is null until this setter is called.
	 */
	public void setResultData(Map<Integer, Map<DumpClassCompareInfo.InternalDumpIdClassIdRecord, DumpClassInfo>> methodResultData)
	{
		this.resultData = methodResultData;
	}
	
	public Map<Integer, Map<DumpClassCompareInfo.InternalDumpIdClassIdRecord, DumpClassInfo>> getResultData()
	{
		return this.resultData;
	}

	// the dumps compared and the class the comparison was asked for:
	private List<DumpMainIdRecord> dumpMainIdRecords;
	/**
	 * An int, so it reads 0 until set. The request has a field of the same name.
	 */
	private int comparedClassId;

	/**
	 * Null until setDumpMainIdRecords is called.
	 */
	public List<DumpMainIdRecord> getDumpMainIdRecords() {
		return dumpMainIdRecords;
	}

	public void setDumpMainIdRecords(List<DumpMainIdRecord> dumpMainIdRecords) {
		this.dumpMainIdRecords = dumpMainIdRecords;
	}

	public int getComparedClassId() {
		return comparedClassId;
	}

	public void setComparedClassId(int comparedClassId) {
		this.comparedClassId = comparedClassId;
	}
}
