/*
 * Base request for memory dump work: it holds a content filter and optional task parameters on top
 * of the dump identification inherited from ResourceDumpContentRequest. Subclasses add their own
 * fields. isEqualRequest matches two post-processing requests that name the same set of dump main
 * ids, ignoring the order of the ids.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpMainIdRecord;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpTaskParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpContentFilter;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.List;
import java.util.UUID;

/*
 * 	this request is used as base type for all MemoryDump related requests:
 *  it supplies data (fields) to identify the dump
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpContentRequest extends ResourceDumpContentRequest {
	/**
	 * Request ids compared against getRequestId(). Only REQUEST_MEMORY_DUMP_POSTPROCESSING is
	 * checked in this class, by isEqualRequest.
	 */
	public static final int REQUEST_MEMORY_DUMP_POSTPROCESSING = 2;
	public static final int REQUEST_MEMORY_DUMP_FIELD_VALUES = 3;
	public static final int REQUEST_MEMORY_DUMP_CALCULATE_DOMINATORS = 4;
	public static final int REQUEST_MEMORY_DUMP_RESOLVE_IDS = 5;
	/**
	 * Starts as a fresh filter, so the getter returns non-null until a caller stores null through
	 * the setter.
	 */
	private MemoryDumpContentFilter memoryDumpContentFilter = new MemoryDumpContentFilter();
	/**
	 * Null until setTaskParams is called.
	 */
	private MemoryDumpTaskParams taskParams = null;

	public MemoryDumpContentRequest(UUID portletId, int requestId) {
		super(portletId, requestId);
	}

	public MemoryDumpContentFilter getMemoryDumpContentFilter() {
		return memoryDumpContentFilter;
	}

	public void setMemoryDumpContentFilter(MemoryDumpContentFilter filter) {
		this.memoryDumpContentFilter = filter;
	}

	public MemoryDumpTaskParams getTaskParams() {
		return this.taskParams;
	}

	public void setTaskParams(MemoryDumpTaskParams params) {
		this.taskParams = params;
	}

	public boolean isEqualRequest(PortletRequestInterface other) {
		// Both ids must match and both must be 2. Two requests with id 3 are therefore never
		// equal, even if everything else matches.
		if (getRequestId() != other.getRequestId() || getRequestId() != REQUEST_MEMORY_DUMP_POSTPROCESSING) {
			return false;
		}
		if (other instanceof MemoryDumpContentRequest) {
			// compare dump main ids
			MemoryDumpContentRequest otherMemDumpReq = (MemoryDumpContentRequest) other;
			// The lists come from the inherited getter. List.contains compares entries with equals
			// on DumpMainIdRecord.
			List<DumpMainIdRecord> thisDumpMainIdRecords = getDumpMainIdRecords();
			List<DumpMainIdRecord> otherDumpMainIdRecords = otherMemDumpReq.getDumpMainIdRecords();
			// The two loops check containment both ways, so the lists must hold the same distinct
			// ids. For example, [A,B] and [B,A] match, and so do [A,A] and [A], because repeats
			// are not counted.
			for (DumpMainIdRecord dumpMainIdRecord : thisDumpMainIdRecords) {
				if (!otherDumpMainIdRecords.contains(dumpMainIdRecord)) {
					return false;
				}
			}
			for (DumpMainIdRecord dumpMainIdRecord : otherDumpMainIdRecords) {
				if (!thisDumpMainIdRecords.contains(dumpMainIdRecord)) {
					return false;
				}
			}

			return true;
		}
		return false;
	}

}
