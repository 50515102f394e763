/*
 * Event record binding a tag id to a resolved transaction-sampling slice; the constructor fixes
 * its event type.
 */
package com.dynatrace.diagnostics.core.datacenter.events;

import com.dynatrace.diagnostics.global.transactionsampling.ResolvedSlice;

public final class TransactionSamplingEventRecord extends EventRecord implements ExecPathIdentifyable {

	private int tagId;
	private ResolvedSlice slice;

	public TransactionSamplingEventRecord() {
		this.eventType = 65;
	}
	
	/**
	 * Until this runs, getTagId returns 0 and getSlice returns null.
	 */
	public void setData(int tagId, ResolvedSlice slice) {
		this.tagId = tagId;
		this.slice = slice;
	}
	
	@Override
	public int getTagId() {
		return tagId;
	}
	
	public ResolvedSlice getSlice() {
		return slice;
	}

}
