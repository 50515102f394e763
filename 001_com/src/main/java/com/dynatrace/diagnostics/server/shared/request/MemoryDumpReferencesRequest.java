package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpGetReferencesParams;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

/*
 * 	this request asks for the references of a node in a memory dump record;
 *  the parameters are carried in the request
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpReferencesRequest extends MemoryDumpContentRequest {

	private UUID referenceNodeId;

	private MemoryDumpGetReferencesParams getReferencesParams;

	/**
	 * Defaults to false, while the response defaults to true.
	 */
	private boolean isForObjects = false;

	public MemoryDumpReferencesRequest(UUID portletId, int requestId) {
		super(portletId, requestId);
	}

	public UUID getReferenceNodeId() {
		return referenceNodeId;
	}

	/*
	 * node whose references are requested
	 */
	public void setReferenceNodeId(UUID referenceNodeId) {
		this.referenceNodeId = referenceNodeId;
	}

	public MemoryDumpGetReferencesParams getGetReferencesParams() {
		return getReferencesParams;
	}

	public void setGetReferencesParams(MemoryDumpGetReferencesParams getReferencesParams) {
		this.getReferencesParams = getReferencesParams;
	}

	public void setIsForObjects(boolean isForObjects) {
		this.isForObjects = isForObjects;
	}

	public boolean isForObjects() {
		return isForObjects;
	}

	/**
	 * Equal only if the base check passes, which requires the postprocessing request id and the
	 * same dump ids. The exact class and reference node id must also match.
	 */
	@Override
	public boolean isEqualRequest(PortletRequestInterface other) {
		if (!super.isEqualRequest(other)) {
			return false;
		}
		// An exact class check, so subclasses of this request never count as equal.
		if (other.getClass() != MemoryDumpReferencesRequest.class) {
			return false;
		}
		MemoryDumpReferencesRequest r = (MemoryDumpReferencesRequest) other;
		// This request's reference node id must be set before comparing. A null id on the other
		// request gives false.
		if (!referenceNodeId.equals(r.getReferenceNodeId())) {
			return false;
		}
		return true;
	}

	// the record whose references are asked for, as the dump manager reads them:
	private int id;
	private int[] objectIds;
	private boolean useReferrers;

	/** @return the id of the class or object whose references are requested */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** @return the objects of the class to take the references of */
	public int[] getObjectIds() {
		return objectIds;
	}

	public void setObjectIds(int[] objectIds) {
		this.objectIds = objectIds;
	}

	/** @return whether the referrers are asked for rather than the referenced records */
	public boolean isUseReferrers() {
		return useReferrers;
	}

	public void setUseReferrers(boolean useReferrers) {
		this.useReferrers = useReferrers;
	}

	/** Same as {@link #setIsForObjects(boolean)}. */
	public void setForObjects(boolean isForObjects) {
		setIsForObjects(isForObjects);
	}
}
