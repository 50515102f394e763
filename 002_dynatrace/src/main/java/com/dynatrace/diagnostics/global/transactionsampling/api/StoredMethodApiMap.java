package com.dynatrace.diagnostics.global.transactionsampling.api;

import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;

import java.util.Collection;

/**
 * A method api map read back from a stored session. It holds the method records of the session,
 * so the records the map is keyed by are kept as long as the map is used.
 */
public class StoredMethodApiMap extends MethodApiMap {

	@SuppressWarnings("unused")
	private final Collection<MethodRecord> methodRecords;

	public StoredMethodApiMap(int mapId, Collection<MethodRecord> methodRecords) {
		super(mapId);
		this.methodRecords = methodRecords;
	}
}
