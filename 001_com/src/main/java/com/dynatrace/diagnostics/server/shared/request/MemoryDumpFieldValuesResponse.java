/*
 * Response carrying one MemoryDumpGetFieldsAndValuesResult for a field values request. The result
 * stays null until setResult is called.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpGetFieldsAndValuesResult;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/* 
 *  response carrying the field values
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpFieldValuesResponse extends ResourceDumpResponse {
	// result object
	MemoryDumpGetFieldsAndValuesResult result = null;

	/**
	 * The request id is passed on to ResourceDumpResponse, which ties this response to its
	 * request.
	 */
	public MemoryDumpFieldValuesResponse(int requestId) {
		super(requestId);
	}

	public void setResult(MemoryDumpGetFieldsAndValuesResult result) {
		this.result = result;
	}

	/**
	 * Returns null when no result was stored.
	 */
	public MemoryDumpGetFieldsAndValuesResult getResult() {
		return result;
	}
}
