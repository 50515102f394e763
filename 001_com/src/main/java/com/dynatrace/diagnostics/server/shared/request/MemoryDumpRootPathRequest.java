package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpReferenceMode;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

/**
 * Asks for the paths from the GC roots to the given objects of a memory dump. Records whose ids
 * are excluded are left out of the paths.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpRootPathRequest extends MemoryDumpContentRequest {

	/** Null: no objects chosen. */
	private int[] objectIds;

	/** How references keep objects alive on the paths; never null. */
	private MemoryDumpReferenceMode referenceMode = MemoryDumpReferenceMode.ByKeepAlive;

	/** Null: nothing excluded. */
	private int[] excludedRecordIds;

	public MemoryDumpRootPathRequest(UUID portletId, int requestId) {
		super(portletId, requestId);
	}

	public int[] getObjectIds() {
		return objectIds;
	}

	public void setObjectIds(int[] objectIds) {
		this.objectIds = objectIds;
	}

	public MemoryDumpReferenceMode getReferenceMode() {
		return referenceMode;
	}

	public void setReferenceMode(MemoryDumpReferenceMode referenceMode) {
		this.referenceMode = referenceMode;
	}

	public int[] getExcludedRecordIds() {
		return excludedRecordIds;
	}

	public void setExcludedRecordIds(int[] excludedRecordIds) {
		this.excludedRecordIds = excludedRecordIds;
	}
}
