package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpStringAnalysisResult;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/*
 * 	response carrying the result of the duplicate strings analysis
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpDuplicateStringsResponse extends ResourceDumpResponse {

	/*
	 * this contains the result of the DUPLICATE STRINGS analysis
	 */
	private MemoryDumpStringAnalysisResult result = null;

	/**
	 * The result starts null, so readers must handle a response that carries no analysis result.
	 */
	public MemoryDumpDuplicateStringsResponse(int requestId) {
		super(requestId);
	}

	/**
	 * Accepts null, which clears a previously set result.
	 */
	public void setResult(MemoryDumpStringAnalysisResult result) {
		this.result = result;
	}

	public MemoryDumpStringAnalysisResult getResult() {
		return result;
	}
}
