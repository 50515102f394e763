/*
 * Request, identified by a portlet UUID and a request id passed to the superclass, that carries
 * dynamic size calculation parameters and an ordered list of size request records. Callers fill
 * both through the setters and adders before the request is serialized by the named factory.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DynamicSizeCalculationParams;
import com.dynatrace.diagnostics.server.interfaces.memory.data.MemoryDumpSizeRequestResponseRecord;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("serial")
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpDynamicSizeRequest extends ResourceDumpContentRequest {
	/**
	 * Starts with a default instance, and the setter ignores null, so the getter never returns
	 * null.
	 */
	private DynamicSizeCalculationParams dynamicSizeCalculationParams = new DynamicSizeCalculationParams();
	private List<MemoryDumpSizeRequestResponseRecord> sizeRequestRecords = new ArrayList<MemoryDumpSizeRequestResponseRecord>(0);

	public MemoryDumpDynamicSizeRequest(UUID portletId, int requestId) {
		super(portletId, requestId);
	}

	public void setDynamicSizeCalculationParams(DynamicSizeCalculationParams dynamicSizeCalculationParams) {
		if (dynamicSizeCalculationParams == null) {
			return;
		}
		
		this.dynamicSizeCalculationParams = dynamicSizeCalculationParams;
	}

	public DynamicSizeCalculationParams getDynamicSizeCalculationParams() {
		return dynamicSizeCalculationParams;
	}
	
	/**
	 * Returns the live list rather than a copy, so changes made through it change this request.
	 */
	public List<MemoryDumpSizeRequestResponseRecord> getSizeRequestRecords() {
		return sizeRequestRecords;
	}
	
	public void addSizeRequestRecord(MemoryDumpSizeRequestResponseRecord sizeRequestRecord) {
		sizeRequestRecords.add(sizeRequestRecord);
	}
	
	/**
	 * Clears first and then appends. Passing the list from getSizeRequestRecords therefore empties
	 * it before it is copied, leaving no records. A null collection makes addAll throw after the
	 * clear.
	 */
	public void setSizeRequestRecords(Collection<MemoryDumpSizeRequestResponseRecord> records) {
		sizeRequestRecords.clear();
		addSizeRequestRecords(records);
	}

	public void addSizeRequestRecords(Collection<MemoryDumpSizeRequestResponseRecord> records) {
		sizeRequestRecords.addAll(records);
	}
}
