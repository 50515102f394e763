/*
 * Request to compute dominators for the resource dump with the given integer id, serialized
 * through the named client-server serialization factory. The task parameters stay null until
 * setParams is called. GC size calculation is off unless setCalculateGCSizes(true) is called.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

@SerializedBy(value = "com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpCalculateDominatorsRequest extends ResourceDumpContentRequest {

	private MemoryDumpTaskParams params;
	private boolean calculateGCSizes = false;
	
	public MemoryDumpCalculateDominatorsRequest(UUID dashboardInstanceId, int id) {
		super(dashboardInstanceId, id);
	}

	public MemoryDumpTaskParams getParams() {
		return this.params;
	}

	public void setParams(MemoryDumpTaskParams params) {
		this.params = params;
	}

	public boolean isCalculateGCSizes() {
		return this.calculateGCSizes;
	}

	public void setCalculateGCSizes(boolean calculateGCSizes) {
		this.calculateGCSizes = calculateGCSizes;
	}
}
