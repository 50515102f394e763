/*
 * Requests field values for record ids within one dump. It extends CustomSessionBasedRequest, not
 * MemoryDumpContentRequest, so it carries no content filter and does not use that class's
 * isEqualRequest.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.CustomSessionBasedRequest;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

/* 
 *  request for the field values of the given records
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpFieldValuesRequest extends CustomSessionBasedRequest {
	private DumpMainIdRecord dumpId;
	/**
	 * Stored as the caller's array, not a copy. It is null until set.
	 */
	private int[] recordIds;

	public MemoryDumpFieldValuesRequest(UUID portletId, int requestId) {
		super(portletId, requestId);
	}

	public int[] getRecordIds() {
		return recordIds;
	}

	public void setRecordIds(int[] recordIds) {
		this.recordIds = recordIds;
	}

	public DumpMainIdRecord getDumpId() {
		return dumpId;
	}

	public void setDumpId(DumpMainIdRecord dumpId) {
		this.dumpId = dumpId;
	}
}
