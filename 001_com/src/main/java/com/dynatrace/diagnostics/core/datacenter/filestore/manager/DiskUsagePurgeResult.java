package com.dynatrace.diagnostics.core.datacenter.filestore.manager;

/**
 * Stores the number of bytes that shall be purged and the reason why to purge.
 * 
 */
public class DiskUsagePurgeResult {

	public enum DiskspaceViolationReason {
		quota_exceeded,
		minimum_discspace_reached
	}

	/**
	 * The fields are public and mutable, so they can change after construction despite the
	 * getters.
	 */
	public long bytesToPurge; // number of bytes to purge
	public DiskspaceViolationReason purgeReason; // the reason why to purge

	/**
	 * The constructor takes the reason first and the byte count second.
	 */
	public DiskUsagePurgeResult(DiskspaceViolationReason purgeReason_, long bytesToPurge_) {
		bytesToPurge = bytesToPurge_;
		purgeReason = purgeReason_;
	}

	/**
	 * return the number of bytes that shall be purged
	 * 
	 */
	public long getBytesToPurge() {
		return bytesToPurge;
	}

	/**
	 * return the reason why to purge
	 */
	public DiskspaceViolationReason getPurgeReason() {
		return purgeReason;
	}

}
