/*
 * Parameters for post-processing one memory dump: a session reference set through the inherited
 * setter, plus the dump id. Equality and hashing use only dumpId, so two instances with the same
 * id are equal even if their session references differ.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.dump.DumpTaskParams;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

import java.io.Serializable;

/**
 * Serialization goes through the factory class named in the annotation.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class MemoryDumpPostProcessingTaskParams extends DumpTaskParams implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Returned by getMementoTypeId for every instance of this class.
	 */
	public static final String MEMENTO_TYPE_ID = "memdump";
	private String dumpId;

	public MemoryDumpPostProcessingTaskParams() {
	}
	
	public MemoryDumpPostProcessingTaskParams(StoredSessionReference sref) {
		this.setSessionReference(sref);
	}

	public String getDumpId() {
		return dumpId;
	}

	public void setDumpId(String dumpId) {
		this.dumpId = dumpId;
	}

	@Override
	public String getMementoTypeId() {
		return MEMENTO_TYPE_ID;
	}
	
	@Override
	public String toString() {
		return "MemoryDumpPostProcessingTaskParams [dumpId=" + dumpId + "]";
	}

	/**
	 * The exact-class check keeps subclasses from comparing equal; two null dumpIds count as
	 * equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MemoryDumpPostProcessingTaskParams other = (MemoryDumpPostProcessingTaskParams) obj;
		if (dumpId == null) {
			if (other.dumpId != null)
				return false;
		} else if (!dumpId.equals(other.dumpId))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Matches equals: a null dumpId hashes to 31.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dumpId == null) ? 0 : dumpId.hashCode());
		return result;
	}
}
