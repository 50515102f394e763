/*
 * Response for a references query. It holds the node id being looked up, a references result, a
 * list of record infos and an objects flag. Every field is set independently through its own
 * setter.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpRecordInfo;
import java.util.List;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpGetReferencesResult;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

/*
 * 	response carrying the references of a node in a memory dump record
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpReferencesResponse extends ResourceDumpResponse {
	/**
	 * Copied by the sender from the request so the receiver can match the answer to a node. Null
	 * until set.
	 */
	private UUID referenceNodeId = null;
	private MemoryDumpGetReferencesResult result = null;
	/**
	 * Defaults to true, while MemoryDumpReferencesRequest defaults the same flag to false, so the
	 * sender must set it explicitly.
	 */
	private boolean isForObjects = true;

	public MemoryDumpReferencesResponse(int requestId) {
		super(requestId);
	}

	/*
	 * this node we're looking for references
	 */
	public UUID getReferenceNodeId() {
		return referenceNodeId;
	}

	public void setReferenceNodeId(UUID referenceNodeId) {
		this.referenceNodeId = referenceNodeId;
	}

	public MemoryDumpGetReferencesResult getResult() {
		return result;
	}

	public void setResult(MemoryDumpGetReferencesResult result) {
		// Stored as given. Null is accepted and means no result.
		this.result = result;
	}

	public void setIsForObjects(boolean isForObjects) {
		this.isForObjects = isForObjects;
	}

	public boolean isForObjects() {
		return isForObjects;
	}

	// the references found, as the dump manager lists them:
	private List<DumpRecordInfo> dumpRecordInfos;

	/**
	 * Null until setDumpRecordInfos is called, and independent of the record list inside the
	 * result object.
	 */
	public List<DumpRecordInfo> getDumpRecordInfos() {
		return dumpRecordInfos;
	}

	public void setDumpRecordInfos(List<DumpRecordInfo> dumpRecordInfos) {
		this.dumpRecordInfos = dumpRecordInfos;
	}

	/** Same as {@link #setIsForObjects(boolean)}. */
	public void setForObjects(boolean isForObjects) {
		// Both setter names write the same field.
		setIsForObjects(isForObjects);
	}
}
