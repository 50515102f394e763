/*
 * Memory dump reply for one dump id. It carries a reachable set calculation result, which is null
 * until setResult is called.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.ReachableSetCalculationResult;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpCalculateReachableSetResponse extends MemoryDumpContentResponse
{
	private ReachableSetCalculationResult result;
	
	public MemoryDumpCalculateReachableSetResponse(int dumpId)
	{
		// dumpId goes to the dump content base class unchanged.
		super(dumpId);
	}

	/**
	 * @return the result
	 */
	public ReachableSetCalculationResult getResult()
	{
		return result;
	}

	/**
	 * @param result the result to set
	 */
	public void setResult(ReachableSetCalculationResult result)
	{
		this.result = result;
	}
}
