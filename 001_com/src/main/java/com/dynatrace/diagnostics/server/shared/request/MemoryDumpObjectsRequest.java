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

}
