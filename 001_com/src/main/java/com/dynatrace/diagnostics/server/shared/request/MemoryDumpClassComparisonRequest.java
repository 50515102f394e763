/*
 * Memory dump request for a class comparison. requestData maps an integer to a list of dump and
 * class id records, and separate fields hold an array of class ids and one compared class id.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;
import java.util.Map;
import java.util.UUID;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpClassComparisonRequest extends MemoryDumpContentRequest
{
	
	/**
	 * Stored as given, and null until setRequestData is called.
	 */
	private Map<Integer, List<DumpClassCompareInfo.InternalDumpIdClassIdRecord>> requestData;

	public MemoryDumpClassComparisonRequest(UUID requestID, int dumpId)
	{
		super(requestID, dumpId);
	}
	
	public void setRequestData(Map<Integer, List<DumpClassCompareInfo.InternalDumpIdClassIdRecord>> requestData)
	{
		this.requestData = requestData;
	}
	
	public Map<Integer, List<DumpClassCompareInfo.InternalDumpIdClassIdRecord>> getRequestData()
	{
		return this.requestData;
	}
	

	// the classes to compare, by id, and the class the comparison was asked for:
	private int[] classIds;
	/**
	 * An int, so it reads 0 until set.
	 */
	private int comparedClassId;

	/**
	 * Returns the array itself, so changes the caller makes also change the request.
	 */
	public int[] getClassIds() {
		return classIds;
	}

	public void setClassIds(int[] classIds) {
		this.classIds = classIds;
	}

	public int getComparedClassId() {
		return comparedClassId;
	}

	public void setComparedClassId(int comparedClassId) {
		this.comparedClassId = comparedClassId;
	}
}
