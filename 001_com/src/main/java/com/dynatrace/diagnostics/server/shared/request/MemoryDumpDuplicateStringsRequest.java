/*
 * Request for the duplicate-strings analysis. It adds one dump main id record and a flag to the
 * filter and task parameters inherited from MemoryDumpContentRequest.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

/*	
 * this request tells the server that we want the duplicate strings for the given analysis
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpDuplicateStringsRequest extends MemoryDumpContentRequest {

	/**
	 * Held apart from the inherited list of dump main ids, and null until set.
	 */
	private DumpMainIdRecord dumpMainIdRecord;
	/**
	 * Defaults to false, so a request that never calls the setter does not restrict the result to
	 * duplicate strings only.
	 */
	private boolean onlyDuplicateStrings = false;

	public MemoryDumpDuplicateStringsRequest(UUID portletId, int requestId) {
		super(portletId, requestId);
	}

	public boolean isOnlyDuplicateStrings() {
		return onlyDuplicateStrings;
	}

	public void setOnlyDuplicateStrings(boolean onlyDuplicateStrings) {
		this.onlyDuplicateStrings = onlyDuplicateStrings;
	}

	public DumpMainIdRecord getDumpMainIdRecord() {
		return dumpMainIdRecord;
	}

	public void setDumpMainIdRecord(DumpMainIdRecord dumpMainIdRecord) {
		this.dumpMainIdRecord = dumpMainIdRecord;
	}

}
