/*
 * Lists the kinds of memory dump and maps each one to a stored session type; serialization goes
 * through the factory named in the annotation. fromOrd turns an ordinal back into a constant.
 */
package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.util.serializer.SerializedBy;

@SerializedBy(value="com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public enum MemoryDumpType {
	/** Dump without guaranteed outgoing references */
	Total,
	/** Dump with outgoing references guaranteed */
	TotalWithReferences,
	/** Dump with outgoing references for OnlyCollectGoodReference 
	 * guaranteed */
	Selective,
	/**
	 * Unknown has no matching StoredSessionType, so toStoredSessionType throws
	 * IllegalArgumentException for it.
	 */
	Unknown;
	
	/**
	 * With four constants, ordinals 0 to 3 are valid; -1 or 4 throws IndexOutOfBoundsException.
	 */
	public static MemoryDumpType fromOrd(int ord) {
		if (ord < 0 || ord >= values().length)
			throw new IndexOutOfBoundsException("Invalid ordinal");
		return values()[ord];
	}

	public StoredSessionType toStoredSessionType() {
		switch (fromOrd(this.ordinal())) {
			case Selective:
				return StoredSessionType.memdump_selective;
			case Total:
				return StoredSessionType.memdump_simple;
			case TotalWithReferences:
				return StoredSessionType.memdump_extended;
			default:
				throw new IllegalArgumentException(
						"Unable to get an appropriate StoredSessionType for MemoryDumpType " + this.name());
		}
	}
}
