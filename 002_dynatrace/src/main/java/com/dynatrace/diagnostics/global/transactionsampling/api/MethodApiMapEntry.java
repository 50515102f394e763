package com.dynatrace.diagnostics.global.transactionsampling.api;

import com.dynatrace.diagnostics.global.transactionsampling.MethodRecord;

/**
 * One method of a {@link MethodApiMap} with the ids of its APIs, as the session store keeps it.
 */
public final class MethodApiMapEntry {

	private final int mapId;
	private final MethodRecord record;
	private final int[] apiIds;

	public MethodApiMapEntry(int mapId, MethodRecord record, int[] apiIds) {
		this.mapId = mapId;
		this.record = record;
		this.apiIds = apiIds;
	}

	/** The id of the map the method belongs to. */
	public int getMapId() {
		return mapId;
	}

	public MethodRecord getRecord() {
		return record;
	}

	/** The {@link APICenter} indexes of the method's APIs. */
	public int[] getApiIds() {
		return apiIds;
	}
}
