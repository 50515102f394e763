/*
 * Response carrying one MemoryDumpResolveRecordsResult. The result is null until setResult stores
 * one.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpResolveRecordsResult;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/*	
 * this response is for: 
 * > REQUEST_MEMORY_DUMP_RESOLVE_IDS
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpResolveRecordsResponse extends ResourceDumpResponse {
	private MemoryDumpResolveRecordsResult result = null;

	public MemoryDumpResolveRecordsResponse(int requestId) {
		super(requestId);
	}

	public MemoryDumpResolveRecordsResult getResult() {
		return result;
	}

	/**
	 * Stored as given, without a null check.
	 */
	public void setResult(MemoryDumpResolveRecordsResult result) {
		this.result = result;
	}
}
