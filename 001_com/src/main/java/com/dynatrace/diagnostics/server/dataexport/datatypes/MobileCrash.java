/*
 * Crash record for a mobile client error: fill first copies the shared mobile fields, then takes
 * the crash message, cached crash timestamp and basic crash info from the attachment.
 */
package com.dynatrace.diagnostics.server.dataexport.datatypes;

import com.dynatrace.diagnostics.core.datacenter.shared.EuActionNodeAttachment;

/**
 * Bean-like structure. DO NOT MODIFY.
 */
public class MobileCrash extends MobileClientError {
	private String msg;
	private long originalCrashTimestamp;
	private String basicCrashInformation;

	/** Ctor. */
	public MobileCrash() {
		this.type = ERROR_TYPE.Mobile_Crash;
	}

	@Override
	public void fill(ExportUserAction action, EuActionNodeAttachment attachment) {
		super.fill(action, attachment);
		this.msg = attachment.getReason();
		// A null or empty reason falls back to the attachment name, e.g. reason "" and name "X"
		// give msg "X".
		if (this.msg == null || this.msg.isEmpty()) {
			this.msg = attachment.getName();
		}
		this.originalCrashTimestamp = attachment.getCachedCrashTimestamp();
		this.basicCrashInformation = attachment.getBasicMobileCrashInfo();
	}

	/** Returns crash message. */
	public final String getMsg() {
		return msg;
	}

	/** Returns original crash timestamp. */
	public final long getOriginalCrashTimestamp() {
		return originalCrashTimestamp;
	}

	/** Return a basic crash information. */
	public final String getBasicCrashInformation() {
		return basicCrashInformation;
	}
}
