package com.dynatrace.diagnostics.discovery;

/**
 * The outcome of transferring a bundle archive: whether it succeeded and the checksum of the
 * bytes sent.
 */
public class BundleTransferResult {

	private final boolean success;
	private final long checksum;

	public BundleTransferResult(boolean success, long checksum) {
		this.success = success;
		this.checksum = checksum;
	}

	public boolean wasSuccess() {
		return success;
	}

	public long getChecksum() {
		return checksum;
	}
}
