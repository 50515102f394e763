/*
 * Reply, keyed by request id, that carries a single dynamic size result back to the requester.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeResult;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SuppressWarnings("serial")
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpDynamicSizeResponse extends ResourceDumpResponse {
	
	/**
	 * Stays null until the setter is called. The setter also accepts null, so readers must check
	 * for it.
	 */
	private DynamicSizeResult dynamicSizeResult = null; 
	
	public MemoryDumpDynamicSizeResponse(int requestId) {
		super(requestId);
	}

	public void setDynamicSizeResult(DynamicSizeResult dynamicSizeResult) {
		this.dynamicSizeResult = dynamicSizeResult;
	}
	
	public DynamicSizeResult getDynamicSizeResult() {
		return dynamicSizeResult;
	}
}
