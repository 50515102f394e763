/*
 * Wraps a web request node from an execution path as a leaf of the end-user node tree. It keeps
 * the node's attachment, entry offset and total time, and works out an absolute start time.
 */
package com.dynatrace.diagnostics.core.realtime.analyzers.enduser;

import com.dynatrace.diagnostics.types.purepath.ProcessibleExecPathNode;
import com.dynatrace.diagnostics.types.purepath.TransactionAttachment;
import com.dynatrace.diagnostics.core.datacenter.shared.WebRequestNodeAttachment;

public class EndUserPageWebRequest extends EndUserNode
implements TransactionAttachment {

	public final WebRequestNodeAttachment attachment;
	public final double offset;
	public final double startTime;
	
	private double totalDuration;

	public EndUserPageWebRequest(int index, EndUserNode parent, ProcessibleExecPathNode webRequest, WebRequestNodeAttachment attachment) {
		super(index, parent);
		this.attachment = attachment;
		this.totalDuration = webRequest.getTotalTime();
		this.offset = webRequest.getEntryTime();
		// Absolute start is the root path's start date plus how far this node's entry lies past
		// the root entry path's start timestamp; for example, start date 1000, root timestamp 50
		// and entry 80 give 1030.
		this.startTime = webRequest.getExecPath().getRootPath().getStartDate() + (webRequest.getEntryTime() - webRequest.getExecPath().getRootPath().getEntryPath().getStartTimestamp());
	}

	
	@Override
	public String toString() {
		return attachment.getUri();
	}
	
	/* (non-Javadoc)
	 * @see com.dynatrace.diagnostics.types.purepath.TransactionAttachment#getKeyType()
	 */
	@Override
	public Class<? extends TransactionAttachment> getKeyType() {
		return getClass();
	}

	@Override
	public EndUserPageAction toAction() {
		// A web request is never an action: toAction returns null and toRequest returns this.
		return null;
	}


	@Override
	public EndUserPageWebRequest toRequest() {
		return this;
	}


	public double getTotalDuration() {
		return totalDuration;
	}

}
