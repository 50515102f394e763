/*
 * Response to the dominator calculation, keyed by an integer dump id and serialized through the
 * same named factory. The result stays null until setResult stores it.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.DominatorCalculationResult;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpCalculateDominatorsResponse extends ResourceDumpResponse {

	private DominatorCalculationResult result;
	
	public MemoryDumpCalculateDominatorsResponse(int id) {
		super(id);
	}
	
	public DominatorCalculationResult getResult() {
		return this.result;
	}
	
	public void setResult(DominatorCalculationResult result) {
		this.result = result;
	}
}
