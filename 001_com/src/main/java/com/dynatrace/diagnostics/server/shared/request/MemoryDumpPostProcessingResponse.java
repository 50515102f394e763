/*
 * Response carrying a list of post-processing results, one list per response. The list starts
 * empty, but the setter stores any argument as given, including null.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.MemDumpPostProcessingResult;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/* 
 *  response carrying the post-processing results
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpPostProcessingResponse extends ResourceDumpResponse {
	/**
	 * A non-null default, so the getter returns an empty list when nothing was set.
	 */
	private List<MemDumpPostProcessingResult> results = new ArrayList<MemDumpPostProcessingResult>();

	public MemoryDumpPostProcessingResponse(int requestId) {
		super(requestId);
	}

	public List<MemDumpPostProcessingResult> getResults() {
		return results;
	}

	/**
	 * Unlike MemoryDumpContentResponse, a null argument replaces the list here.
	 */
	public void setResults(List<MemDumpPostProcessingResult> results) {
		this.results = results;
	}

}
