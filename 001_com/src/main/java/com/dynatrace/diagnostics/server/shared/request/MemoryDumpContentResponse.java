/*
 * Response carrying the class infos of a memory dump. The list is never null: it starts empty and
 * the setter ignores null.
 */
package com.dynatrace.diagnostics.server.shared.request;

import com.dynatrace.diagnostics.server.interfaces.memory.data.DumpClassInfo;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.util.ArrayList;
import java.util.List;

/*
 * 	response carrying the class infos of a memory dump
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpContentResponse extends ResourceDumpResponse {
	/**
	 * Capacity 0, because most responses replace this list through the setter.
	 */
	private List<DumpClassInfo> dumpClassInfos = new ArrayList<DumpClassInfo>(0);

	public MemoryDumpContentResponse(int requestId) {
		super(requestId);
	}

	public void setDumpClassInfos(List<DumpClassInfo> dumpClassInfos) {
		// A null argument keeps the current list, so callers can iterate the getter's result
		// without a null check.
		if (dumpClassInfos == null)
			return;
		this.dumpClassInfos = dumpClassInfos;
	}

	public List<DumpClassInfo> getDumpClassInfos() {
		return dumpClassInfos;
	}
}
