package com.dynatrace.diagnostics.server.interfaces.memory;

import com.dynatrace.diagnostics.util.serializer.SerializedBy;

/**
 * This class holds parameters needed for the calculation of the reachable set.
 */
@SerializedBy("com.dynatrace.diagnostics.server.serialization.ClientServerSerializationFactory")
public class ReachableSetCalculationParams {

	/**
	 * Defaults to ByKeepAlive when no mode is set.
	 */
	private MemoryDumpReferenceMode referenceMode = MemoryDumpReferenceMode.ByKeepAlive;

	
	/**
	 * Null until set; the array is stored and returned by reference without copying, so later
	 * changes to it by the caller show through.
	 */
	private int[] requestedRecordIds = null;

	/**
	 * Set the reference mode of the reachable set calculation.
	 * @param referenceMode the reference mode
	 */
	public void setReferenceMode(MemoryDumpReferenceMode referenceMode) {
		this.referenceMode = referenceMode;
	}

	/**
	 * Get the reference mode of the reachable set calculation.
	 * @return the reference mode of the reachable set
	 */
	public MemoryDumpReferenceMode getReferenceMode() {
		return referenceMode;
	}
	

	/**
	 * Only the instances having the records in their reachable set are of interest.
	 * @param ids the list of record IDs
	 */
	public void setRequestedRecordIds(int[] ids) {
		this.requestedRecordIds = ids;
	}

	/**
	 * Return the list of record Ids for which the reachable set has been requested.
	 * @return the list of requested record IDs of which the reachable set has been requested
	 */
	public int[] getRequestedRecordIds() {
		return requestedRecordIds;
	}
}
