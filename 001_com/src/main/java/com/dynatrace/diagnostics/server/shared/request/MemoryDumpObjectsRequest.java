package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpGetObjectsRequestParams;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.UUID;

/*
 * 	this request asks for the objects of a memory dump record;
 *  the parameters are carried in the request params
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpObjectsRequest extends MemoryDumpContentRequest {

	/**
	 * Null until set. All query parameters live here, and this class leaves the inherited filter
	 * and task params untouched.
	 */
	private MemoryDumpGetObjectsRequestParams requestParams;

	public MemoryDumpObjectsRequest(UUID portletId, int requestId) {
		super(portletId, requestId);
	}

	public MemoryDumpGetObjectsRequestParams getRequestParams() {
		return requestParams;
	}

	public void setRequestParams(MemoryDumpGetObjectsRequestParams requestParams) {
		this.requestParams = requestParams;
	}

	// the objects of one class, as the dump manager lists them:
	private int id;
	private boolean limitNumberOfObjects;
	private int maxNumberOfObjects;
	private boolean onlyDynSizeCalculatedObjects;

	/** @return the id of the class whose objects are requested */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isLimitNumberOfObjects() {
		return limitNumberOfObjects;
	}

	public void setLimitNumberOfObjects(boolean limitNumberOfObjects) {
		this.limitNumberOfObjects = limitNumberOfObjects;
	}

	/** @return how many objects are listed at most when the number is limited */
	public int getMaxNumberOfObjects() {
		return maxNumberOfObjects;
	}

	public void setMaxNumberOfObjects(int maxNumberOfObjects) {
		this.maxNumberOfObjects = maxNumberOfObjects;
	}

	/** @return whether only objects whose dynamic size is calculated are listed */
	public boolean isOnlyDynSizeCalculatedObjects() {
		return onlyDynSizeCalculatedObjects;
	}

	public void setOnlyDynSizeCalculatedObjects(boolean onlyDynSizeCalculatedObjects) {
		this.onlyDynSizeCalculatedObjects = onlyDynSizeCalculatedObjects;
	}
}
