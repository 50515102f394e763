package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

/*
 * this request tells the server that, given the filter for the analysis, we want the actual objects IDs
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpResolveRecordsRequest extends MemoryDumpContentRequest {

	/**
	 * Starts as an empty array rather than null. The setter still accepts null and stores arrays
	 * as given.
	 */
	private int[] requestedRecordIds = new int[0];

	public MemoryDumpResolveRecordsRequest(UUID portletId, int requestId) {
		super(portletId, requestId);
	}

	public int[] getRequestedRecordIds() {
		return requestedRecordIds;
	}

	public void setRequestedRecordIds(int[] requestedRecordIds) {
		this.requestedRecordIds = requestedRecordIds;
	}

}
