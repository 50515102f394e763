package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassCompareInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.Map;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpClassComparisonResponse extends  MemoryDumpContentResponse
{

	/**
	 * For each Integer key, every dump and class id record maps to its DumpClassInfo. The field is
	 * null until setResultData stores the given map without copying it.
	 */
	private Map<Integer, Map<DumpClassCompareInfo.InternalDumpIdClassIdRecord, DumpClassInfo>> resultData;
	
	public MemoryDumpClassComparisonResponse(int dumpId)
	{
		super(dumpId);
	}
	
	public void setResultData(Map<Integer, Map<DumpClassCompareInfo.InternalDumpIdClassIdRecord, DumpClassInfo>> methodResultData)
	{
		this.resultData = methodResultData;
	}
	
	public Map<Integer, Map<DumpClassCompareInfo.InternalDumpIdClassIdRecord, DumpClassInfo>> getResultData()
	{
		return this.resultData;
	}

}
