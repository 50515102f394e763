package com.dynatrace.diagnostics.server.shared.request;

import java.util.List;
import com.dynatrace.diagnostics.server.interfaces.memory.MemoryDumpGetObjectsResult;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpObjectInfo;
import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpWeakRefInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * Response carrying the objects found for one class, together with the class that was searched.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpObjectsResponse extends ResourceDumpResponse {

	/**
	 * Type codes returned by getObjectInfoType.
	 */
	public static final byte TYPE_TOTAL_OBJECT = 0;
	public static final byte TYPE_WEAKREF_OBJECT = 1;

	private DumpClassInfo responseClass;
	private MemoryDumpGetObjectsResult result;

	public MemoryDumpObjectsResponse(int requestId) {
		super(requestId);
	}

	public MemoryDumpGetObjectsResult getResult() {
		return result;
	}

	public void setResult(MemoryDumpGetObjectsResult result) {
		this.result = result;
	}

	/*
	 * set the class whose objects we've searched for
	 */
	public void setResponseClass(DumpClassInfo responseClass) {
		this.responseClass = responseClass;
	}

	/*
	 * the class whose objects we've searched for
	 */
	public DumpClassInfo getResponseClass() {
		return responseClass;
	}

	/**
	 * Weak reference infos map to 1 and every other object info maps to 0. Null also maps to 0,
	 * since instanceof is false for null.
	 */
	public static byte getObjectInfoType(DumpObjectInfo objectInfo) {
		return (objectInfo instanceof DumpWeakRefInfo ? TYPE_WEAKREF_OBJECT : TYPE_TOTAL_OBJECT);
	}

	/** @return the id of the class whose objects were searched, -1 without one */
	public int getClassId() {
		return responseClass != null ? responseClass.getClassID() : -1;
	}

	/** Names the class whose objects were searched by its id. */
	public void setClassId(int classId) {
		DumpClassInfo classInfo = new DumpClassInfo();
		classInfo.setClassID(classId);
		responseClass = classInfo;
	}

	/** @return the objects found, the records of the result; null without a result */
	public List<DumpObjectInfo> getDumpObjectInfos() {
		return result != null ? result.getResultRecords() : null;
	}

	/** Keeps the objects found as the records of the result. */
	public void setDumpObjectInfos(List<DumpObjectInfo> dumpObjectInfos) {
		if (result == null) {
			result = new MemoryDumpGetObjectsResult();
		}
		result.setResultRecords(dumpObjectInfos);
	}
}
