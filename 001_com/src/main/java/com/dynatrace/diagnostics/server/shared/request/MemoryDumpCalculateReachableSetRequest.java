/*
 * Memory dump request for the dump given by dumpId. It carries reachable set calculation
 * parameters, which stay null until setCalcParams is called.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.ReachableSetCalculationParams;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpCalculateReachableSetRequest extends MemoryDumpContentRequest
{
	private ReachableSetCalculationParams calcParams = null;
	
	public MemoryDumpCalculateReachableSetRequest(UUID uniqueRequestId, int dumpId)
	{
		// dumpId goes to the dump content base class unchanged.
		super(uniqueRequestId, dumpId);
	}

	/**
	 * @return the calcParams
	 */
	public ReachableSetCalculationParams getCalcParams()
	{
		return calcParams;
	}

	/**
	 * @param calcParams the calcParams to set
	 */
	public void setCalcParams(ReachableSetCalculationParams calcParams)
	{
		this.calcParams = calcParams;
	}
}
